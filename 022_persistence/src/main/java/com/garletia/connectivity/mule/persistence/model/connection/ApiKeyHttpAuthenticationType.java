package com.garletia.connectivity.mule.persistence.model.connection;

/**
 * API key authentication: the key travels in a header, query parameter or cookie of the given name.
 */
public class ApiKeyHttpAuthenticationType extends HttpAuthenticationType {

  public enum In {
    header,
    query,
    cookie;

    /**
     * Matching is exact and case-sensitive.
     */
    public static In fromString(String value) {
      return byName(In.class, value, "location of the API key");
    }
  }

  private final In in;
  private final String name;

  public ApiKeyHttpAuthenticationType(String subType, In in, String name) {
    super(Type.apiKey, subType);
    this.in = in;
    this.name = name;
  }
}
