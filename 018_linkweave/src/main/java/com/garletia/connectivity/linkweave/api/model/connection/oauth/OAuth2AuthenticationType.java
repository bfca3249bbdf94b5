/*
 * Models OAuth2 authentication by storing the grant type, credential placement, refresh URL and
 * scopes. The grant's name serves as the HTTP sub type, so the clientCredentials grant reports the
 * sub type "clientCredentials". Visitors reach it through their OAuth2 visit. The grant-specific
 * subclasses add their URLs and build on equals, hashCode and toString here.
 */
package com.garletia.connectivity.linkweave.api.model.connection.oauth;

import com.garletia.connectivity.linkweave.api.model.connection.AuthenticationTypeVisitor;
import com.garletia.connectivity.linkweave.api.model.connection.HttpAuthenticationType;

import java.util.List;
import java.util.Objects;

/**
 * OAuth2: the grant type (which is also the sub type), where the client credentials go, the
 * refresh URL and the scopes. The grant-specific URLs are in the subclasses.
 */
public class OAuth2AuthenticationType extends HttpAuthenticationType {

  private static final long serialVersionUID = 1L;

  public enum GrantType {
    authorizationCode,
    clientCredentials,
    implicit,
    password;

    /** Matches the constant name exactly. */
    public static GrantType fromString(String value) {
      // The match is case sensitive, so "AuthorizationCode" is refused with
      // IllegalArgumentException.
      for (GrantType grantType : values()) {
        if (grantType.name().equals(value)) {
          return grantType;
        }
      }
      throw new IllegalArgumentException("Unsupported GrantType: " + value);
    }
  }

  public enum Placement {
    body,
    basicAuth;

    /** A missing placement means body; any other unknown value is refused. */
    public static Placement fromString(String value) {
      // Null maps to body, so connections that omit placement still build; unknown strings such as
      // "header" are refused.
      if (value == null) {
        return body;
      }
      for (Placement placement : values()) {
        if (placement.name().equals(value)) {
          return placement;
        }
      }
      throw new IllegalArgumentException("Unsupported placement of Credentials for OAuth: " + value);
    }
  }

  private final GrantType grantType;
  private final Placement placement;
  private final String refreshUrl;
  private final List<String> scopes;

  public OAuth2AuthenticationType(GrantType grantType, Placement placement, String refreshUrl, List<String> scopes) {
    // Passing grantType.name() ties the sub type to the grant, so the base equality also compares
    // grants.
    super(Type.oauth2, grantType.name());
    this.grantType = grantType;
    this.placement = placement;
    this.refreshUrl = refreshUrl;
    this.scopes = scopes;
  }

  public GrantType getGrantType() {
    return grantType;
  }

  public Placement getPlacement() {
    return placement;
  }

  public String getRefreshUrl() {
    return refreshUrl;
  }

  public List<String> getScopes() {
    return scopes;
  }

  @Override
  public void accept(AuthenticationTypeVisitor visitor) {
    visitor.visitOAuth2HttpAuthenticationType(this);
  }

  @Override
  public boolean equals(Object o) {
    // The base check guarantees that o has exactly this class, so the cast below cannot fail. The
    // grant is already compared through the sub type.
    if (!super.equals(o)) {
      return false;
    }
    OAuth2AuthenticationType that = (OAuth2AuthenticationType) o;
    return placement == that.placement && Objects.equals(refreshUrl, that.refreshUrl) && Objects.equals(scopes, that.scopes);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), placement, refreshUrl, scopes);
  }

  @Override
  public String toString() {
    // Prints the grant type where the base prints type and sub type.
    return getClass().getSimpleName() + "{grantType=" + grantType + ", placement=" + placement + ", refreshUrl='" + refreshUrl
        + "', scopes=" + scopes + "}";
  }
}
