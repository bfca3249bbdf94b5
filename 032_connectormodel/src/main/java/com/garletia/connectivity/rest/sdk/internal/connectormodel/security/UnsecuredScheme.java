/*
 * An UNSECURED scheme with an empty display name and a null alias. Only the config and the refined
 * flag vary.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

public class UnsecuredScheme extends ConnectorSecurityScheme {

  public UnsecuredScheme(TestConnectionConfig testConnectionConfig, boolean refined) {
    super(SecuritySchemeType.UNSECURED, "", null, testConnectionConfig, refined);
  }
}
