package com.garletia.connectivity.rest.sdk.internal.descriptor.model;

/**
 * HTTP method as the descriptor names it.
 */
public enum HttpMethodDescriptor {

  GET("get"),
  POST("post"),
  PUT("put"),
  PATCH("patch"),
  DELETE("delete"),
  HEAD("head"),
  OPTIONS("options"),
  TRACE("trace"),
  CONNECT("connect");

  private final String name;

  HttpMethodDescriptor(String name) {
    this.name = name;
  }

  public String getName() {
    return name;
  }

  /** The method with the given name, ignoring case, or null for a null or unknown name. */
  public static HttpMethodDescriptor forName(String name) {
    for (HttpMethodDescriptor method : values()) {
      if (method.name.equalsIgnoreCase(name)) {
        return method;
      }
    }
    return null;
  }
}
