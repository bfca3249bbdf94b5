package com.garletia.connectivity.rest.sdk.internal.connectormodel;

import java.util.Locale;

/**
 * HTTP methods of connector operations, each with the verb used to name operations after it.
 */
public enum HTTPMethod {

  GET("get"),
  POST("create"),
  PUT("update"),
  PATCH("patch"),
  DELETE("delete"),
  HEAD("head"),
  OPTIONS("options"),
  TRACE("trace");

  private final String actionName;

  HTTPMethod(String actionName) {
    this.actionName = actionName;
  }

  /** The verb an operation name starts with, e.g. "create" for POST. */
  public String getActionName() {
    return actionName;
  }

  /** The method with the given name, ignoring case; an unknown name throws IllegalArgumentException. */
  public static HTTPMethod fromString(String method) {
    return valueOf(method.toUpperCase(Locale.ROOT));
  }
}
