package com.garletia.connectivity.rest.sdk.internal.connectormodel.security;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.util.HashCodeUtil;

import java.util.LinkedList;
import java.util.List;
import java.util.Objects;

/**
 * Model for representing a security scheme required by the connector to call operations that needs authentication.
 */
public abstract class ConnectorSecurityScheme {

  /**
   * Types of supported security schemes.
   */
  public enum SecuritySchemeType {

    /**
     * Basic authentication (username and password)
     */
    BASIC("Basic Authentication"),

    /**
     * OAuth 1.0
     */
    OAUTH1("OAuth 1.0"),


    /**
     * OAuth 2.0
     */
    OAUTH2("OAuth 2.0"),

    /**
     * Pass Through
     */
    PASS_THROUGH("Pass Through"),

    /**
     * Digest Authentication
     */
    DIGEST_AUTHENTICATION("Digest Authentication"),

    /**
     * Custom Authentication
     */
    CUSTOM_AUTHENTICATION("Custom Authentication"),

    /**
     * Unsecured
     */
    UNSECURED("Unsecured"),

    BEARER("Bearer Authentication"),

    MOCKED("Mocked"),

    /**
     * Not Supported
     */
    NOT_SUPPORTED("Not Supported");

    private final String type;


    SecuritySchemeType(String type) {
      this.type = type;
    }

    @Override
    public String toString() {
      // Returns the readable label, e.g. OAUTH2 gives "OAuth 2.0"; name() still gives the constant
      // name.
      return type;
    }
  }

  /**
   * Headers and query parameters start empty and are not constructor arguments. The getters return
   * these live lists, so changes through them also change hashCode and equals.
   */
  protected final List<Parameter> headers = new LinkedList<>();

  protected final List<Parameter> queryParameters = new LinkedList<>();

  protected final SecuritySchemeType schemeType;

  protected final String displayName;

  protected final TestConnectionConfig testConnectionConfig;

  protected final String alias;

  protected final boolean refined;

  public ConnectorSecurityScheme(SecuritySchemeType schemeType,
                                 String displayName,
                                 TestConnectionConfig testConnectionConfig) {
    this(schemeType, displayName, null, testConnectionConfig, false);
  }

  public ConnectorSecurityScheme(SecuritySchemeType schemeType, String displayName, String alias,
                                 TestConnectionConfig testConnectionConfig, boolean refined) {
    this.schemeType = schemeType;
    this.displayName = displayName;
    this.alias = alias;
    this.testConnectionConfig = testConnectionConfig;
    this.refined = refined;
  }

  /** The name the operations refer to the scheme by; an unsecured scheme is named after its type. */
  public String getName() {
    return schemeType.equals(SecuritySchemeType.UNSECURED) ? SecuritySchemeType.UNSECURED.toString() : displayName;
  }

  public String getAlias() {
    return alias;
  }

  public boolean isRefined() {
    return refined;
  }

  /**
   * @return Type of security scheme
   */
  public SecuritySchemeType getSchemeType() {
    return schemeType;
  }

  /**
   * @return Display name
   */
  public String getDisplayName() {
    // An UNSECURED scheme always reports the constant name "UNSECURED", not its display name or
    // its "Unsecured" label.
    if (schemeType.equals(SecuritySchemeType.UNSECURED)) {
      return SecuritySchemeType.UNSECURED.name();
    }
    return displayName;
  }

  /**
   * @return Configuration for testing the connection of the security scheme.
   */
  public TestConnectionConfig getTestConnectionConfig() {
    return testConnectionConfig;
  }

  /**
   * @return Query parameters
   */
  public List<Parameter> getQueryParameters() {
    return queryParameters;
  }

  /**
   * @return Headers
   */
  public List<Parameter> getHeaders() {
    return headers;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (!(o instanceof ConnectorSecurityScheme)) {
      return false;
    }

    ConnectorSecurityScheme that = (ConnectorSecurityScheme) o;

    // Two schemes are equal when their type, headers and query parameters match. Display name and test connection
    // config play no part, so keep this in step with hashCode.
    return Objects.equals(schemeType, that.schemeType) && Objects.equals(headers, that.headers)
        && Objects.equals(queryParameters, that.queryParameters);
  }

  @Override
  public int hashCode() {
    // The hash covers only the scheme type, headers and query parameters.
    return HashCodeUtil.generateHashCode(schemeType, headers, queryParameters);
  }


  /**
   * @param customQueryParams
   * @param customHeaders
   * @return Builder
   */
  public static Builder builder(String displayName, List<Parameter> customQueryParams, List<Parameter> customHeaders,
                                TestConnectionConfig testConnectionConfig) {
    // The custom lists are handed to the built schemes unchanged; only some scheme kinds use them.
    return new Builder(displayName, customQueryParams, customHeaders, testConnectionConfig);
  }

  /**
   * Builder of @{@link ConnectorSecurityScheme}
   */
  public static class Builder {

    private final List<Parameter> customHeaders;
    private final List<Parameter> customQueryParams;
    private final String displayName;
    private final TestConnectionConfig testConnectionConfig;

    public Builder(String displayName, List<Parameter> customQueryParams, List<Parameter> customHeaders,
                   TestConnectionConfig testConnectionConfig) {
      this.customHeaders = customHeaders;
      this.customQueryParams = customQueryParams;
      this.displayName = displayName;
      this.testConnectionConfig = testConnectionConfig;
    }

    /**
     * @return Builds @{@link BasicAuthScheme}
     */
    public BasicAuthScheme buildBasicAuthScheme() {
      // Basic authentication takes no custom query parameters or headers.
      return new BasicAuthScheme(displayName, null, null, testConnectionConfig, false);
    }

    /**
     * @return Builds @{@link CustomAuthenticationScheme}
     */
    public CustomAuthenticationScheme buildCustomAuthenticationScheme() {
      return new CustomAuthenticationScheme(displayName, null, customQueryParams, customHeaders, testConnectionConfig, false, null);
    }


    /**
     * @return Builds @{@link DigestAuthenticationScheme}
     */
    public DigestAuthenticationScheme buildDigestAuthenticationSchemeScheme() {
      // Digest authentication, like basic, ignores the custom query parameters and headers.
      return new DigestAuthenticationScheme(displayName, null, null, testConnectionConfig, false);
    }

    /**
     * @param authorizationUri
     * @param accessTokenUri
     * @param scopes
     * @return Builds @{@link OAuth2AuthorizationCodeScheme}
     */
    public OAuth2AuthorizationCodeScheme buildOAuth2AuthorizationCodeScheme(String authorizationUri, String accessTokenUri,
                                                                            List<String> scopes) {
      // Both OAuth 2.0 builders take the same arguments and forward the scopes as given.
      return new OAuth2AuthorizationCodeScheme(displayName, null, authorizationUri, accessTokenUri, scopes,
                                               customQueryParams, customHeaders, testConnectionConfig, null, false);
    }

    /**
     * @param authorizationUri
     * @param accessTokenUri
     * @param scopes
     * @return Builds @{@link OAuth2ClientCredentialsScheme}
     */
    public OAuth2ClientCredentialsScheme buildOAuth2ClientCredentialsScheme(String authorizationUri, String accessTokenUri,
                                                                            List<String> scopes) {
      return new OAuth2ClientCredentialsScheme(displayName, null, authorizationUri, accessTokenUri, scopes,
                                               customQueryParams, customHeaders, testConnectionConfig, null, false);
    }

    /**
     * @return Builds @{@link PassThroughScheme}
     */
    public PassThroughScheme buildPassThroughScheme() {
      return new PassThroughScheme(displayName, null, customQueryParams, customHeaders, testConnectionConfig, false);
    }

    /**
     * @return Builds @{@link UnsecuredScheme}
     */
    public UnsecuredScheme buildUnsecuredScheme() {
      // An unsecured scheme keeps only the test connection config; the display name and custom
      // parameters are dropped.
      return new UnsecuredScheme(testConnectionConfig, false);
    }

  }
}
