/*
 * Models the OAuth2 client credentials grant as an OAuth2AuthenticationType whose grant type is
 * fixed to clientCredentials, adding a required token URL. The URL joins the inherited fields in
 * equality, hashing and the string form.
 */
package com.garletia.connectivity.linkweave.api.model.connection.oauth;

import static java.util.Objects.requireNonNull;

import java.util.List;
import java.util.Objects;

/**
 * The OAuth2 clientCredentials grant.
 */
public class OAuth2ClientCredentialsAuthenticationType extends OAuth2AuthenticationType {

  private static final long serialVersionUID = 1L;

  private final String tokenUrl;

  public OAuth2ClientCredentialsAuthenticationType(Placement placement, String refreshUrl, List<String> scopes, String tokenUrl) {
    super(GrantType.clientCredentials, placement, refreshUrl, scopes);
    // A null token URL fails here with a NullPointerException naming the field, so the methods
    // below can dereference it without checks.
    this.tokenUrl = requireNonNull(tokenUrl, "'tokenUrl' cannot be null");
  }

  public String getTokenUrl() {
    return tokenUrl;
  }

  @Override
  public boolean equals(Object o) {
    // Both the inherited comparison and the token URL must match.
    return super.equals(o) && o instanceof OAuth2ClientCredentialsAuthenticationType that && tokenUrl.equals(that.tokenUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), tokenUrl);
  }

  @Override
  public String toString() {
    return super.toString() + ", tokenUrl='" + tokenUrl + "'";
  }
}
