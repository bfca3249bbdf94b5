/*
 * Represents an OAuth 2 scheme that uses the client credentials grant. It passes every constructor
 * argument to OAuth2Scheme unchanged and only fixes the grant type.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import java.util.List;

/**
 * An OAuth 2 scheme with the client credentials grant.
 */
public class OAuth2ClientCredentialsScheme extends OAuth2Scheme {

  public OAuth2ClientCredentialsScheme(String displayName, String alias, String authorizationUri, String accessTokenUri, List<String> scopes, List<Parameter> customQueryParams, List<Parameter> customHeaders, TestConnectionConfig testConnectionConfig, String refreshTokenConditionExpression, boolean refined) {
    super(displayName, alias, authorizationUri, accessTokenUri, scopes, customQueryParams, customHeaders, testConnectionConfig, refreshTokenConditionExpression, refined);
  }

  @Override
  public GrantType getGrantType() {
    // Constant, so code that switches on getGrantType() takes the client credentials branch for
    // every instance.
    return GrantType.CLIENT_CREDENTIALS;
  }
}
