/*
 * A MOCKED scheme that takes only a display name, with a null alias and config and refined set to
 * false.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

public class MockedAuthenticationScheme extends ConnectorSecurityScheme {

  public MockedAuthenticationScheme(String displayName) {
    super(SecuritySchemeType.MOCKED, displayName, null, null, false);
  }
}
