/*
 * A scheme of a caller-chosen type that carries a fully qualified name, with no alias or
 * test-connection config.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

public class NativeAuthScheme extends ConnectorSecurityScheme {

  private String fqn;

  public NativeAuthScheme(SecuritySchemeType schemeType, String name, String fqn) {
    super(schemeType, name, null, null, false);
    this.fqn = fqn;
  }

  public String getFqn() {
    return fqn;
  }
}
