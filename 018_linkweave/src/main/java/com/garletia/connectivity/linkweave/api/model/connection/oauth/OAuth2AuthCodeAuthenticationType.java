/*
 * Models the authorizationCode grant. The base stores the grant, placement, refresh URL and
 * scopes, and this class adds the authorization and token URLs, both required at construction.
 */
package com.garletia.connectivity.linkweave.api.model.connection.oauth;

import static java.util.Objects.requireNonNull;

import java.util.List;
import java.util.Objects;

/**
 * The OAuth2 authorizationCode grant.
 */
public class OAuth2AuthCodeAuthenticationType extends OAuth2AuthenticationType {

  private static final long serialVersionUID = 1L;

  private final String authorizationUrl;
  private final String tokenUrl;

  /**
   * Placement, refresh URL and scopes pass through without null checks; only the two URLs are
   * checked here.
   */
  public OAuth2AuthCodeAuthenticationType(Placement placement, String refreshUrl, List<String> scopes, String authorizationUrl, String tokenUrl) {
    super(GrantType.authorizationCode, placement, refreshUrl, scopes);
    this.authorizationUrl = requireNonNull(authorizationUrl, "'authorizationUrl' cannot be null");
    this.tokenUrl = requireNonNull(tokenUrl, "'tokenUrl' cannot be null");
  }

  public String getAuthorizationUrl() {
    return authorizationUrl;
  }

  public String getTokenUrl() {
    return tokenUrl;
  }

  @Override
  public boolean equals(Object o) {
    // Runs after the base comparison, which already requires the same class and equal placement,
    // refresh URL and scopes; the pattern match only binds the cast variable.
    return super.equals(o) && o instanceof OAuth2AuthCodeAuthenticationType that && authorizationUrl.equals(that.authorizationUrl) && tokenUrl.equals(that.tokenUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), authorizationUrl, tokenUrl);
  }

  @Override
  public String toString() {
    return super.toString() + ", authorizationUrl='" + authorizationUrl + "'" + ", tokenUrl='" + tokenUrl + "'";
  }
}
