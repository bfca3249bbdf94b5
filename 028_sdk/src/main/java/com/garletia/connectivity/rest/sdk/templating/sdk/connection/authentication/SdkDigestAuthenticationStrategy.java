/*
 * Names DigestConnectionProvider as the generated provider's superclass; all other strategy
 * behaviour comes from SdkBaseAuthenticationStrategy.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.connection.authentication;

import com.garletia.connectivity.rest.commons.api.connection.DigestConnectionProvider;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;

/**
 * Strategy for DIGEST_AUTHENTICATION schemes: the provider extends DigestConnectionProvider, which holds the credentials.
 */
public class SdkDigestAuthenticationStrategy extends SdkBaseAuthenticationStrategy {

  protected SdkDigestAuthenticationStrategy(ConnectorSecurityScheme securityScheme) {
    super(securityScheme);
  }

  @Override
  public Class<?> getCommonsBaseClass() {
    // This is the only choice this strategy makes itself.
    return DigestConnectionProvider.class;
  }
}
