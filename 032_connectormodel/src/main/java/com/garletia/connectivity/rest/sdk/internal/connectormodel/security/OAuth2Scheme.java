/*
 * Holds what every OAuth 2 scheme shares: authorization and token URIs, scopes, an optional
 * refresh condition, and custom query parameters and headers that are appended to the lists
 * inherited from ConnectorSecurityScheme. Every instance reports SecuritySchemeType.OAUTH2, and
 * each concrete subclass fixes the grant through getGrantType().
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import java.util.List;
import java.util.Optional;

/**
 * An OAuth 2 security scheme: the grant, URIs, scopes and custom parameters.
 */
public abstract class OAuth2Scheme extends ConnectorSecurityScheme {

  private final String authorizationUri;
  private final String accessTokenUri;
  private final List<String> scopes;
  private final String refreshTokenConditionExpression;

  public OAuth2Scheme(String displayName, String alias, String authorizationUri, String accessTokenUri, List<String> scopes, List<Parameter> customQueryParams, List<Parameter> customHeaders, TestConnectionConfig testConnectionConfig, String refreshTokenConditionExpression, boolean refined) {
    super(SecuritySchemeType.OAUTH2, displayName, alias, testConnectionConfig, refined);
    // Appends to the inherited lists rather than replacing them. addAll throws
    // NullPointerException on a null argument, so callers pass empty lists when there are no
    // custom parameters.
    this.queryParameters.addAll(customQueryParams);
    this.headers.addAll(customHeaders);
    this.authorizationUri = authorizationUri;
    this.accessTokenUri = accessTokenUri;
    this.scopes = scopes;
    this.refreshTokenConditionExpression = refreshTokenConditionExpression;
  }

  public String getAuthorizationUri() {
    return authorizationUri;
  }

  public String getAccessTokenUri() {
    return accessTokenUri;
  }

  public List<String> getScopes() {
    return scopes;
  }

  /**
   * Wraps the nullable field, so a scheme built with a null expression yields Optional.empty().
   */
  public Optional<String> getRefreshTokenConditionExpression() {
    return Optional.ofNullable(refreshTokenConditionExpression);
  }

  /** OAuth 2 grants the generator supports. */
  public enum GrantType {
    AUTHORIZATION_CODE, CLIENT_CREDENTIALS
  }

  public abstract GrantType getGrantType();
}
