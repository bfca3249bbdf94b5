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

  /** Header names are compared ignoring case, as HTTP does; other names exactly. */
  public boolean areNamesEqual(String name, String otherName) {
    return this == HEADER ? name.equalsIgnoreCase(otherName) : name.equals(otherName);
  }
}
