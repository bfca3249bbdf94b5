/*
 * Models the OAuth2 implicit grant as an OAuth2AuthenticationType whose grant type is fixed to
 * implicit, adding a required authorization URL. The URL joins the inherited fields in equality,
 * hashing and the string form.
 */
package com.garletia.connectivity.linkweave.api.model.connection.oauth;

import static java.util.Objects.requireNonNull;

import java.util.List;
import java.util.Objects;

/**
 * The OAuth2 implicit grant.
 */
public class OAuth2ImplicitAuthenticationType extends OAuth2AuthenticationType {

  private static final long serialVersionUID = 1L;

  private final String authorizationUrl;

  public OAuth2ImplicitAuthenticationType(Placement placement, String refreshUrl, List<String> scopes, String authorizationUrl) {
    super(GrantType.implicit, placement, refreshUrl, scopes);
    // A null authorization URL fails here with a NullPointerException naming the field, so equals
    // and hashCode can dereference it without checks.
    this.authorizationUrl = requireNonNull(authorizationUrl, "'authorizationUrl' cannot be null");
  }

  public String getAuthorizationUrl() {
    return authorizationUrl;
  }

  @Override
  public boolean equals(Object o) {
    // An object of another class, or one whose inherited fields differ, is unequal whatever its
    // authorization URL.
    return super.equals(o) && o instanceof OAuth2ImplicitAuthenticationType that && authorizationUrl.equals(that.authorizationUrl);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), authorizationUrl);
  }

  @Override
  public String toString() {
    return super.toString() + ", authorizationUrl='" + authorizationUrl + "'";
  }
}
