/*
 * Names BasicAuthenticationConnectionProvider as the generated provider's superclass; all other
 * strategy behaviour comes from SdkBaseAuthenticationStrategy.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection.authentication;

import com.garletia.connectivity.rest.commons.api.connection.BasicAuthenticationConnectionProvider;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;

/**
 * Strategy for BASIC schemes: the provider extends BasicAuthenticationConnectionProvider, which holds the credentials.
 */
public class SdkBasicAuthenticationStrategy extends SdkBaseAuthenticationStrategy {

  protected SdkBasicAuthenticationStrategy(ConnectorSecurityScheme securityScheme) {
    super(securityScheme);
  }

  @Override
  public Class<?> getCommonsBaseClass() {
    // This is the only choice this strategy makes itself.
    return BasicAuthenticationConnectionProvider.class;
  }
}
