/*
 * Describes a basic authentication scheme whose type is fixed to BASIC. The display name, alias,
 * test-connection config and refined flag go to ConnectorSecurityScheme, and the default username
 * and password parameters stay here.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.BasicAuthDefaultParameters;

public class BasicAuthScheme extends ConnectorSecurityScheme {

  private final BasicAuthDefaultParameters basicAuthDefaultParameters;

  public BasicAuthScheme(String displayName, String alias,
                         BasicAuthDefaultParameters basicAuthDefaultParameters,
                         TestConnectionConfig testConnectionConfig, boolean refined) {
    super(SecuritySchemeType.BASIC, displayName, alias, testConnectionConfig, refined);
    // Stored as given, so a null here stays null, unlike the fields inside
    // BasicAuthDefaultParameters.
    this.basicAuthDefaultParameters = basicAuthDefaultParameters;
  }

  public BasicAuthDefaultParameters getBasicAuthDefaultParameters() {
    return basicAuthDefaultParameters;
  }
}
