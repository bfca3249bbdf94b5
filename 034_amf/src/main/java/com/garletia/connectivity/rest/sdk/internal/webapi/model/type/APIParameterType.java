package com.garletia.connectivity.rest.sdk.internal.webapi.model.type;

/**
 * Where an API parameter is sent.
 */
public enum APIParameterType {

  URI,
  QUERY,
  HEADER,
  COOKIE,
  SECURITY;
}
