/*
 * Describes an HTTP authentication scheme by kind and optional sub type, and turns a connection's
 * authenticationType map into the matching model. Type.fromString resolves the kind name.
 * createHttpAuthenticationType on that constant then reads subType and attributes: apiKey builds
 * the api-key model, oauth2 picks one of four grant classes, and every other kind yields a plain
 * instance of this class. Visitors dispatch through accept.
 */
package com.garletia.connectivity.linkweave.api.model.connection;

import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthCodeAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2AuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2ClientCredentialsAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2ImplicitAuthenticationType;
import com.garletia.connectivity.linkweave.api.model.connection.oauth.OAuth2PasswordAuthenticationType;

import java.io.Serializable;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * An HTTP authentication scheme, with an optional sub type that tells variants of one scheme
 * apart.
 */
public class HttpAuthenticationType implements AuthenticationType, Serializable {

  private static final long serialVersionUID = 1L;

  public enum Type {
    basic,
    bearer,
    apiKey,
    oauth2,
    custom;

    /** Matches the constant name exactly. */
    public static Type fromString(String value) {
      for (Type type : values()) {
        if (type.name().equals(value)) {
          return type;
        }
      }
      throw new IllegalArgumentException("Unsupported authentication type: " + value);
    }

    /**
     * Builds the authentication type of this kind from a connection's {@code authenticationType}
     * value: {@code subType} names the variant (the grant type for oauth2, also accepted as
     * {@code attributes.grantType}); {@code attributes} holds {@code in} and {@code name} for an
     * api key, and {@code placement}, {@code refreshUrl}, {@code scopes},
     * {@code authorizationUrl} and {@code tokenUrl} for oauth2.
     */
    public HttpAuthenticationType createHttpAuthenticationType(Map<?, ?> authentication) {
      // A subType that is not a String makes this cast throw ClassCastException; a missing one is
      // simply null.
      String subType = (String) authentication.get("subType");
      // Missing or non-map attributes become an empty map, so later lookups give null instead of
      // failing here.
      Map<?, ?> attributes = authentication.get("attributes") instanceof Map<?, ?> a ? a : Map.of();
      switch (this) {
        case apiKey:
          // With empty attributes, In.fromString(null) throws IllegalArgumentException before the
          // null check on the name is reached.
          return new ApiKeyHttpAuthenticationType(subType, ApiKeyHttpAuthenticationType.In.fromString((String) attributes.get("in")),
                                                  (String) attributes.get("name"));
        case oauth2:
          // subType wins over attributes.grantType, so subType "password" with grantType
          // "implicit" yields the password grant.
          String grant = subType != null ? subType : (String) attributes.get("grantType");
          // A missing placement falls back to body. A missing or non-list scopes value becomes an
          // empty list.
          OAuth2AuthenticationType.Placement placement = OAuth2AuthenticationType.Placement.fromString((String) attributes.get("placement"));
          String refreshUrl = (String) attributes.get("refreshUrl");
          @SuppressWarnings("unchecked")
          List<String> scopes = attributes.get("scopes") instanceof List<?> l ? (List<String>) l : List.of();
          String authorizationUrl = (String) attributes.get("authorizationUrl");
          String tokenUrl = (String) attributes.get("tokenUrl");
          // A missing grant throws NullPointerException with this message, and an unknown one
          // throws IllegalArgumentException. Each grant then receives only the URLs it takes.
          return switch (OAuth2AuthenticationType.GrantType.fromString(Objects.requireNonNull(grant, "oauth2 requires a grant type"))) {
            case authorizationCode -> new OAuth2AuthCodeAuthenticationType(placement, refreshUrl, scopes, authorizationUrl, tokenUrl);
            case clientCredentials -> new OAuth2ClientCredentialsAuthenticationType(placement, refreshUrl, scopes, tokenUrl);
            case implicit -> new OAuth2ImplicitAuthenticationType(placement, refreshUrl, scopes, authorizationUrl);
            case password -> new OAuth2PasswordAuthenticationType(placement, refreshUrl, scopes, tokenUrl);
          };
        // basic, bearer and custom keep only the sub type and ignore the attributes.
        default:
          return new HttpAuthenticationType(this, subType);
      }
    }
  }

  private final Type type;
  private final @Nullable String subType;

  public HttpAuthenticationType(Type type, @Nullable String subType) {
    this.type = Objects.requireNonNull(type, "type");
    this.subType = subType;
  }

  public Type getType() {
    return type;
  }

  public Optional<String> getSubType() {
    return Optional.ofNullable(subType);
  }

  @Override
  public void accept(AuthenticationTypeVisitor visitor) {
    visitor.visitHttpAuthenticationType(this);
  }

  @Override
  public boolean equals(Object o) {
    // Comparing classes rather than using instanceof means a subclass instance never equals a
    // plain instance, in either direction.
    return o != null && getClass() == o.getClass() && type == ((HttpAuthenticationType) o).type
        && Objects.equals(subType, ((HttpAuthenticationType) o).subType);
  }

  @Override
  public int hashCode() {
    return Objects.hash(type, subType);
  }

  @Override
  public String toString() {
    return "HttpAuthenticationType{type=" + type + (subType == null ? "" : ", subType='" + subType + "'") + "}";
  }
}
