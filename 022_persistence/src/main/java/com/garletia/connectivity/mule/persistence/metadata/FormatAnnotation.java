package com.garletia.connectivity.mule.persistence.metadata;

import org.mule.metadata.api.annotation.TypeAnnotation;

/**
 * Annotation holding the format of a type's values, e.g. "int32" or "date-time", as the connector model gives it.
 */
public class FormatAnnotation implements TypeAnnotation {

  public static final String NAME = "format";

  private final String value;

  public FormatAnnotation(String value) {
    this.value = value;
  }

  public String getValue() {
    return value;
  }

  @Override
  public String getName() {
    return NAME;
  }
}
