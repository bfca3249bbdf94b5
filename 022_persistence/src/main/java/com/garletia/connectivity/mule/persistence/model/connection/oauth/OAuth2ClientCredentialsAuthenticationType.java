/*
 * Models an OAuth2 client-credentials connection. The constructor fixes the grant type to
 * clientCredentials and adds a required token URL. The placement, refresh URL and scopes are kept
 * by the parent. equals and hashCode extend the parent's versions with the token URL, refresh URL
 * and scopes.
 */
package com.garletia.connectivity.mule.persistence.model.connection.oauth;

import static com.garletia.connectivity.mule.persistence.model.connection.oauth.OAuth2AuthenticationType.GrantType.clientCredentials;
import static java.util.Objects.requireNonNull;

import java.util.List;
import java.util.Objects;

public class OAuth2ClientCredentialsAuthenticationType extends OAuth2AuthenticationType {

  private final String tokenUrl;

  public OAuth2ClientCredentialsAuthenticationType(Placement placement,
                                                   String refreshUrl,
                                                   List<String> scopes,
                                                   String tokenUrl) {

    super(clientCredentials, placement, refreshUrl, scopes);
    // A null token URL throws NullPointerException at construction. Unlike the auth-code model, no
    // authorization URL is stored for this grant type.
    this.tokenUrl = requireNonNull(tokenUrl, "'tokenUrl' cannot be null");
  }

  public String getTokenUrl() {
    return tokenUrl;
  }

  @Override
  public String toString() {
    return "OAuth2AuthenticationType{" +
        "  subType='" + getSubType() + '\'' +
        ", tokenUrl='" + tokenUrl + '\'' +
        ", refreshUrl='" + getRefreshUrl() + '\'' +
        ", scopes=" + getScopes() +
        '}';
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // An exact class match is required, so a client-credentials value never equals an auth-code
    // value, even when the token URL, refresh URL and scopes all agree.
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    if (!super.equals(o)) {
      return false;
    }
    OAuth2ClientCredentialsAuthenticationType that = (OAuth2ClientCredentialsAuthenticationType) o;
    return Objects.equals(tokenUrl, that.tokenUrl) &&
        Objects.equals(getRefreshUrl(), that.getRefreshUrl()) &&
        Objects.equals(getScopes(), that.getScopes());
  }

  @Override
  public int hashCode() {
    // Hashes the parent hash plus the fields that equals compares, keeping the hashes of equal
    // objects equal.
    return Objects.hash(super.hashCode(), tokenUrl, getRefreshUrl(), getScopes());
  }
}
