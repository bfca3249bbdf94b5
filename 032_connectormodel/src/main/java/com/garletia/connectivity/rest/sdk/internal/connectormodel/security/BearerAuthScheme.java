/*
 * Describes a bearer authentication scheme whose type is fixed to BEARER. The display name, alias,
 * test-connection config and refined flag go to ConnectorSecurityScheme, and this class keeps the
 * default token parameters.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.BearerAuthDefaultParameters;

public class BearerAuthScheme extends ConnectorSecurityScheme {

  private final BearerAuthDefaultParameters bearerAuthDefaultParameters;

  public BearerAuthScheme(String displayName, String alias,
                          BearerAuthDefaultParameters bearerAuthDefaultParameters,
                          TestConnectionConfig testConnectionConfig, boolean refined) {
    super(SecuritySchemeType.BEARER, displayName, alias, testConnectionConfig, refined);
    // Stored as given with no null check, so getBearerAuthDefaultParameters can return null.
    this.bearerAuthDefaultParameters = bearerAuthDefaultParameters;
  }

  public BearerAuthDefaultParameters getBearerAuthDefaultParameters() {
    return bearerAuthDefaultParameters;
  }
}
