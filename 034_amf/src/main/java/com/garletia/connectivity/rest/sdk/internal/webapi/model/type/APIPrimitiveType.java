package com.garletia.connectivity.rest.sdk.internal.webapi.model.type;

/**
 * Primitive types of API spec values.
 */
public enum APIPrimitiveType {

  STRING,
  NUMBER,
  INTEGER,
  LONG,
  BOOLEAN,
  DATE,
  DATE_ONLY,
  DATE_TIME,
  DATE_TIME_ONLY,
  TIME_ONLY,
  FILE;
}
