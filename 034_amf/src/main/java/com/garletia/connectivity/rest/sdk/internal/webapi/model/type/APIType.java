package com.garletia.connectivity.rest.sdk.internal.webapi.model.type;

/**
 * Kinds of API spec types.
 */
public enum APIType {

  PRIMITIVE,
  OBJECT_TYPE,
  ARRAY,
  UNION_TYPE,
  MULTIPART,
  EMPTY;
}
