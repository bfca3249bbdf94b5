/*
 * Holds one value a value provider offers, with its display label and optional extra properties.
 * Equality and hashing cover all three fields, and none of them is checked or copied on the way
 * in.
 */
package com.garletia.connectivity.linkweave.api.model.provider;

import java.io.Serializable;
import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * A value a value provider offers, with the label shown for it and optional extra properties.
 */
public class ProvidedValue implements Serializable {

  private static final long serialVersionUID = 1L;

  private final Object value;
  private final String label;
  /**
   * May be null when the value has no extra properties; the map is stored as the caller passed it.
   */
  private final @Nullable Map<String, Object> properties;

  public ProvidedValue(Object value, String label, @Nullable Map<String, Object> properties) {
    this.value = value;
    this.label = label;
    this.properties = properties;
  }

  public Object getValue() {
    return value;
  }

  public String getLabel() {
    return label;
  }

  public @Nullable Map<String, Object> getProperties() {
    return properties;
  }

  @Override
  public boolean equals(Object o) {
    // Every field is compared null-safely, so two values lacking properties are equal if value and
    // label match.
    return o instanceof ProvidedValue p && Objects.equals(value, p.value) && Objects.equals(label, p.label)
        && Objects.equals(properties, p.properties);
  }

  @Override
  public int hashCode() {
    return Objects.hash(value, label, properties);
  }

  @Override
  public String toString() {
    // Properties appear only when present, e.g. "ProvidedValue{value=1, label=One}" when they are
    // null.
    return "ProvidedValue{value=" + value + ", label=" + label + (properties == null ? "" : ", properties=" + properties) + "}";
  }
}
