/*
 * Stand-in for the extension host's metadata type model: common part of the annotations that hold one value.
 */
package org.mule.metadata.api.annotation;

import java.util.Objects;

/**
 * An annotation holding a single value; two annotations are equal when they are of the same class and hold
 * equal values.
 */
public abstract class AbstractValueAnnotation<T> implements TypeAnnotation {

  private final T value;

  protected AbstractValueAnnotation(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  @Override
  public boolean equals(Object o) {
    return o != null && o.getClass() == getClass() && Objects.equals(value, ((AbstractValueAnnotation<?>) o).value);
  }

  @Override
  public int hashCode() {
    return Objects.hash(getClass(), value);
  }

  @Override
  public String toString() {
    return getName() + "=" + value;
  }
}
