/*
 * Holds a value with its DataWeave type and the path it was read at, and offers typed reads. A
 * failed read throws an InvalidConnectorException that names the path and the value's actual
 * class, located at the type's location.
 */
package com.garletia.connectivity.linkweave.api;

import com.garletia.connectivity.linkweave.api.loader.InvalidConnectorException;

import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * A value read from DataWeave together with its type and the path (model reference) it was read
 * at.
 *
 * @param <T> the Java type of the value
 */
public class DataWeaveReference<T> {

  private final String path;
  private final DWType type;
  private final T value;

  public DataWeaveReference(String path, DWType type, T value) {
    this.path = path;
    this.type = type;
    this.value = value;
  }

  public String getPath() {
    return path;
  }

  public DWType getType() {
    return type;
  }

  public T getValue() {
    return value;
  }

  public String asString() {
    // Any CharSequence is accepted and turned into a String.
    if (value instanceof CharSequence text) {
      return text.toString();
    }
    throw unexpected("a string");
  }

  public boolean asBoolean() {
    if (value instanceof Boolean b) {
      return b;
    }
    throw unexpected("a boolean");
  }

  public DataWeaveObjectReference asObjectReference() {
    // This checks the reference itself, not its value, so only a DataWeaveObjectReference instance
    // passes.
    if (this instanceof DataWeaveObjectReference objectReference) {
      return objectReference;
    }
    throw unexpected("an object");
  }

  private InvalidConnectorException unexpected(String expected) {
    // Example: path a.b holding an Integer gives a message saying a string was expected but it's a
    // Integer instead; a null value is named null.
    return new InvalidConnectorException("The value at '" + path + "' was expected to be " + expected + ", but it's a "
        + (value == null ? "null" : value.getClass().getSimpleName()) + " instead.", type.getLocation());
  }

  @Override
  public String toString() {
    return path + " = " + value;
  }
}
