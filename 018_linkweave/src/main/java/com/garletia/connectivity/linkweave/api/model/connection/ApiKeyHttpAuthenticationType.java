/*
 * Models API-key authentication with the HTTP type fixed to apiKey. The placement and key name are
 * both required, so construction throws on null for either. Visitors reach it through their
 * api-key visit, and equality adds placement and name to the base comparison of type and sub type.
 */
package com.garletia.connectivity.linkweave.api.model.connection;

import java.util.Objects;

import org.jspecify.annotations.Nullable;

/**
 * An API key sent in a header, a query parameter or a cookie of the given name.
 */
public class ApiKeyHttpAuthenticationType extends HttpAuthenticationType {

  private static final long serialVersionUID = 1L;

  public enum In {
    header,
    query,
    cookie;

    /** Matches the constant name exactly. */
    public static In fromString(String value) {
      // The match is case sensitive, so "Header" or null finds no constant and throws
      // IllegalArgumentException.
      for (In in : values()) {
        if (in.name().equals(value)) {
          return in;
        }
      }
      throw new IllegalArgumentException("Unsupported api key placement: " + value);
    }
  }

  private final In in;
  private final String name;

  public ApiKeyHttpAuthenticationType(@Nullable String subType, In in, String name) {
    super(Type.apiKey, subType);
    this.in = Objects.requireNonNull(in, "in");
    this.name = Objects.requireNonNull(name, "name");
  }

  public In getIn() {
    return in;
  }

  public String getName() {
    return name;
  }

  @Override
  public void accept(AuthenticationTypeVisitor visitor) {
    visitor.visitApiKeyHttpAuthenticationType(this);
  }

  @Override
  public boolean equals(Object o) {
    // The base equals already returns false unless o has exactly this class, so the casts run only
    // on a matching object.
    return super.equals(o) && in == ((ApiKeyHttpAuthenticationType) o).in && name.equals(((ApiKeyHttpAuthenticationType) o).name);
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), in, name);
  }

  @Override
  public String toString() {
    return "ApiKeyHttpAuthenticationType{subType='" + getSubType().orElse(null) + "', in=" + in + ", name='" + name + "'}";
  }
}
