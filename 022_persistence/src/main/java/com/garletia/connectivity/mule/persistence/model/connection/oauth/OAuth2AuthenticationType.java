/*
 * Base model for OAuth2 HTTP authentication, holding the credential placement, refresh URL and
 * scopes shared by both grant-specific subclasses. It passes the oauth2 type and the grant type's
 * name to its parent. The two enums turn stored strings back into constants.
 */
package com.garletia.connectivity.mule.persistence.model.connection.oauth;

import static com.garletia.connectivity.mule.persistence.model.connection.HttpAuthenticationType.Type.oauth2;

import com.garletia.connectivity.mule.persistence.model.connection.HttpAuthenticationType;

import java.util.List;

public class OAuth2AuthenticationType extends HttpAuthenticationType {

  public enum GrantType {
    authorizationCode,
    clientCredentials;

    public static GrantType fromString(String value) {
      // Matching is exact and case-sensitive. Any other string throws IllegalArgumentException,
      // and a null value throws NullPointerException from the string switch.
      switch (value) {
        case "authorizationCode":
          return authorizationCode;
        case "clientCredentials":
          return clientCredentials;
        default:
          throw new IllegalArgumentException("Unsupported GrantType: " + value);
      }
    }
  }

  public enum Placement {
    body,
    basicAuth;

    public static Placement fromString(String value) {
      // A missing placement counts as body, so fromString(null) returns body, while "Body" with a
      // capital still fails.
      if (value == null) {
        value = "body";
      }
      switch (value) {
        case "body":
          return body;
        case "basicAuth":
          return basicAuth;
        default:
          throw new IllegalArgumentException("Unsupported placement of Credentials for OAuth: " + value);
      }
    }
  }

  private final Placement placement;
  private final String refreshUrl;
  private final List<String> scopes;

  /**
   * Protected, so outside this package only subclasses can create instances. Placement, refreshUrl
   * and scopes are stored as given, null included.
   */
  protected OAuth2AuthenticationType(GrantType grantType, Placement placement, String refreshUrl, List<String> scopes) {
    super(oauth2, String.valueOf(grantType));
    this.placement = placement;
    this.refreshUrl = refreshUrl;
    this.scopes = scopes;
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

}
