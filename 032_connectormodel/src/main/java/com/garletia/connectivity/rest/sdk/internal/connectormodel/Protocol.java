package com.garletia.connectivity.rest.sdk.internal.connectormodel;

/**
 * Protocols a connector can use.
 */
public enum Protocol {

  HTTP,
  HTTPS;

  /** The protocol with the given name, ignoring case; an unknown name throws IllegalArgumentException. */
  public static Protocol getFromString(String protocol) {
    return valueOf(protocol.toUpperCase(java.util.Locale.ROOT));
  }
}
