/*
 * Models an OAuth2 authorization-code connection. The constructor fixes the grant type to
 * authorizationCode and adds two required URLs, the authorization and token URLs. The placement,
 * refresh URL and scopes are held by OAuth2AuthenticationType. equals and hashCode build on the
 * parent's versions and also cover both URLs, the refresh URL and the scopes.
 */
package com.garletia.connectivity.mule.persistence.model.connection.oauth;

import static com.garletia.connectivity.mule.persistence.model.connection.oauth.OAuth2AuthenticationType.GrantType.authorizationCode;
import static java.util.Objects.requireNonNull;

import java.util.List;
import java.util.Objects;

public class OAuth2AuthCodeAuthenticationType extends OAuth2AuthenticationType {

  private final String authorizationUrl;
  private final String tokenUrl;

  public OAuth2AuthCodeAuthenticationType(Placement placement,
                                          String refreshUrl,
                                          List<String> scopes,
                                          String authorizationUrl,
                                          String tokenUrl) {
    super(authorizationCode, placement, refreshUrl, scopes);
    // Both URLs are checked at construction, so a null value throws NullPointerException with the
    // given message and the getters never return null. The refresh URL and scopes get no such
    // check.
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
  public String toString() {
    return "OAuth2AuthenticationType{" +
        "  subType='" + getSubType() + '\'' +
        ", authorizationUrl='" + authorizationUrl + '\'' +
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
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    // The parent comparison runs first. Because getClass() must match exactly, an auth-code value
    // never equals a client-credentials value, even when their token URLs agree.
    if (!super.equals(o)) {
      return false;
    }
    OAuth2AuthCodeAuthenticationType that = (OAuth2AuthCodeAuthenticationType) o;
    return Objects.equals(authorizationUrl, that.authorizationUrl) &&
        Objects.equals(tokenUrl, that.tokenUrl) &&
        Objects.equals(getRefreshUrl(), that.getRefreshUrl()) &&
        Objects.equals(getScopes(), that.getScopes());
  }

  @Override
  public int hashCode() {
    // Mixes the parent hash with the same fields that equals compares, so objects that are equal
    // here also hash alike.
    return Objects.hash(super.hashCode(), authorizationUrl, tokenUrl, getRefreshUrl(), getScopes());
  }
}
