/*
 * Names BearerAuthenticationConnectionProvider as the generated provider's superclass; all other
 * strategy behaviour comes from SdkBaseAuthenticationStrategy.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection.authentication;

import com.garletia.connectivity.rest.commons.api.connection.BearerAuthenticationConnectionProvider;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;

/**
 * Strategy for BEARER schemes: the provider extends BearerAuthenticationConnectionProvider, which holds the credentials.
 */
public class SdkBearerAuthenticationStrategy extends SdkBaseAuthenticationStrategy {

  protected SdkBearerAuthenticationStrategy(ConnectorSecurityScheme securityScheme) {
    super(securityScheme);
  }

  @Override
  public Class<?> getCommonsBaseClass() {
    // This is the only choice this strategy makes itself.
    return BearerAuthenticationConnectionProvider.class;
  }
}
