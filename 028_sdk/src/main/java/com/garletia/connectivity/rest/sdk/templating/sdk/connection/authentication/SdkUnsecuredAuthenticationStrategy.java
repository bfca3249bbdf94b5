/*
 * Strategy for unsecured schemes that only swaps the base class, keeping the parent's empty
 * annotations, members and plain parameter fields.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection.authentication;

import com.garletia.connectivity.rest.commons.api.connection.UnsecuredAuthenticationConnectionProvider;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;

public class SdkUnsecuredAuthenticationStrategy extends SdkBaseAuthenticationStrategy {

  protected SdkUnsecuredAuthenticationStrategy(ConnectorSecurityScheme securityScheme) {
    super(securityScheme);
  }

  @Override
  public Class<?> getCommonsBaseClass() {
    return UnsecuredAuthenticationConnectionProvider.class;
  }
}
