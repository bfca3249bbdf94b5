package com.garletia.connectivity.datacloud.api.model;

/** Constants shared by the field-ordering support. */
public final class FieldOrderingConstants {

  /** The reserved JSON key carrying the field order. */
  public static final String ORDER_JSON_KEY = "_order";

  /** Lower bound for field order values. */
  public static final int FIELD_ORDER_MIN = 0;

  /** Upper bound for field order values. */
  public static final int FIELD_ORDER_MAX = 200;

  /** Default field order value. */
  public static final int FIELD_ORDER_DEFAULT = 100;

  /**
   * Besides being private, this throws, which also stops instantiation through reflection.
   */
  private FieldOrderingConstants() {
    throw new UnsupportedOperationException(
        "FieldOrderingConstants is a constants holder and must not be instantiated");
  }
}
