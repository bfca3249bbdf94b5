package com.garletia.connectivity.mule.persistence.model.connection;

import java.util.Objects;

/**
 * Serializable HTTP authentication of a connection provider: its type and, for some types, a sub-type.
 */
public class HttpAuthenticationType {

  public enum Type {
    basic,
    bearer,
    apiKey,
    oauth2,
    custom;

    /**
     * Matching is exact and case-sensitive.
     */
    public static Type fromString(String value) {
      return byName(Type.class, value, "authentication type");
    }
  }

  private final Type type;
  private final String subType;

  public HttpAuthenticationType(Type type, String subType) {
    this.type = type;
    this.subType = subType;
  }

  public Type getType() {
    return type;
  }

  public String getSubType() {
    return subType;
  }

  /**
   * The constant of the enum named exactly {@code value}; any other value throws IllegalArgumentException.
   */
  static <E extends Enum<E>> E byName(Class<E> enumClass, String value, String what) {
    for (E constant : enumClass.getEnumConstants()) {
      if (constant.name().equals(value)) {
        return constant;
      }
    }
    throw new IllegalArgumentException("Unsupported " + what + ": " + value);
  }

  @Override
  public boolean equals(Object o) {
    return o instanceof HttpAuthenticationType that && type == that.type && Objects.equals(subType, that.subType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, subType);
  }
}
