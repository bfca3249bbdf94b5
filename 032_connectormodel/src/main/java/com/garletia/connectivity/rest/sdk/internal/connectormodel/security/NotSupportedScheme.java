/*
 * Marks a scheme as NOT_SUPPORTED while keeping its display name, alias, test-connection config
 * and refined flag.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

public class NotSupportedScheme extends ConnectorSecurityScheme {

  public NotSupportedScheme(String displayName, String alias, TestConnectionConfig testConnectionConfig, boolean refined) {
    super(SecuritySchemeType.NOT_SUPPORTED, displayName, alias, testConnectionConfig, refined);
  }
}
