/*
 * Describes a digest authentication scheme whose type is fixed to DIGEST_AUTHENTICATION. The
 * display name, alias, test-connection config and refined flag go to ConnectorSecurityScheme, and
 * the digest default parameters stay in this class.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.DigestAuthDefaultParameters;

public class DigestAuthenticationScheme extends ConnectorSecurityScheme {

  private final DigestAuthDefaultParameters digestAuthDefaultParameters;

  public DigestAuthenticationScheme(String displayName, String alias,
                                    DigestAuthDefaultParameters digestAuthDefaultParameters,
                                    TestConnectionConfig testConnectionConfig, boolean refined) {
    super(SecuritySchemeType.DIGEST_AUTHENTICATION, displayName, alias, testConnectionConfig, refined);
    // Stored as given with no null check, so getDigestAuthDefaultParameters returns exactly what
    // the caller passed, null included.
    this.digestAuthDefaultParameters = digestAuthDefaultParameters;
  }

  public DigestAuthDefaultParameters getDigestAuthDefaultParameters() {
    return digestAuthDefaultParameters;
  }
}
