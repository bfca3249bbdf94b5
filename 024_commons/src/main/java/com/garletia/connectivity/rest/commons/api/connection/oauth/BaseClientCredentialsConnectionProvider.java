package com.garletia.connectivity.rest.commons.api.connection.oauth;

import com.garletia.connectivity.rest.commons.api.connection.BaseConnectionProvider;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;

import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.connectivity.oauth.ClientCredentialsState;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;

/**
 * A {@link BaseConnectionProvider} for the OAuth2 client-credentials grant. The host runs the grant and hands in
 * its state; the connections send its access token and report an expired one.
 */
public abstract class BaseClientCredentialsConnectionProvider extends BaseConnectionProvider {

  private static final String CLIENT = "client";

  private ClientCredentialsState clientCredentialsState;

  @Override
  protected RestConnection createConnection(HttpClient httpClient, HttpAuthentication authentication,
                                            MultiMap<String, String> defaultQueryParams,
                                            MultiMap<String, String> defaultHeaders) {
    return new OAuthRestConnection(getBaseUri(), getClass().getSimpleName(), httpClient, authentication, defaultQueryParams,
                                   defaultHeaders, clientCredentialsState, CLIENT, getExpressionLanguage(),
                                   getRefreshTokenCondition());
  }

  /**
   * An expression that tells from an error response that the token must be refreshed; none by default, so only
   * UNAUTHORIZED does.
   */
  protected String getRefreshTokenCondition() {
    return null;
  }
}
