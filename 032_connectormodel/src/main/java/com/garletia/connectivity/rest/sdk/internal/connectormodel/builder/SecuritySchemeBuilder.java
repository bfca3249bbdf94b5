/*
 * Collects the settings of one connector security scheme and turns them into the matching
 * ConnectorSecurityScheme. Callers create it with a name and a scheme type, then fill it through
 * chained setters, the shared default-parameters builder and getOrCreateParameterBuilder, which
 * gathers extra query and header parameters. A single build call reads the current type and sends
 * all the gathered state to one private factory method per scheme kind. The type can be changed
 * later only through setType's narrow rule, so setters can run before the final scheme kind is
 * known.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import static com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme.SecuritySchemeType.CUSTOM_AUTHENTICATION;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme.SecuritySchemeType.UNSECURED;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2Scheme.GrantType.AUTHORIZATION_CODE;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2Scheme.GrantType.CLIENT_CREDENTIALS;
import static java.util.Objects.requireNonNull;
import static java.util.stream.Collectors.toList;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.ParameterIdentifierExpressionHandler;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.BasicAuthDefaultParameters;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.BearerAuthDefaultParameters;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.DigestAuthDefaultParameters;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.SecurityDefaultParameters;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.BasicAuthScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.BearerAuthScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.CustomAuthenticationScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.DigestAuthenticationScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.MockedAuthenticationScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2AuthorizationCodeScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2ClientCredentialsScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2Scheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.PassThroughScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.TestConnectionConfig;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.UnsecuredScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.ComparisonUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Mutable builder: most setters merge values instead of overwriting them, so several passes over
 * the same scheme can each add what they know without erasing earlier values.
 */
public class SecuritySchemeBuilder {

  /**
   * Not final because setType may change it after construction; build reads whatever value it
   * holds at that moment.
   */
  private ConnectorSecurityScheme.SecuritySchemeType type;
  private final String name;
  /**
   * Kept in insertion order; the built header list keeps the same order, minus ignored entries.
   */
  private final List<ParameterBuilder> nonStandardHeaderBuilders = new ArrayList<>();
  private final List<ParameterBuilder> nonStandardQueryParameterBuilders = new ArrayList<>();
  /**
   * One instance for the builder's whole life; callers fill it through the getter, and the basic,
   * digest and bearer factories build it and check the result's runtime type.
   */
  private final SecurityDefaultParametersBuilder securityDefaultParametersBuilder = new SecurityDefaultParametersBuilder();
  private String alias;
  private TestConnectionConfig testConnectionConfig;
  private String authorizationUri;
  private String accessTokenUri;
  private List<String> scopes;
  private String refreshTokenConditionExpression;
  private OAuth2Scheme.GrantType grantType;
  /**
   * Nullable on purpose: null means never set, which differs from an explicit false when merging
   * through defaultIfNull.
   */
  private Boolean ignored;
  private Boolean refined;
  private String fqn;

  /**
   * Both arguments are required so that build's switch and every scheme constructor always get a
   * name and a type.
   */
  public SecuritySchemeBuilder(String name, ConnectorSecurityScheme.SecuritySchemeType type) {
    requireNonNull(name);
    requireNonNull(type);
    this.type = type;
    this.name = name;
  }

  public String getName() {
    return name;
  }
  public String getAlias() {
    return alias;
  }

  public ConnectorSecurityScheme.SecuritySchemeType getType() {
    return type;
  }

  /**
   * Returns the raw Boolean, so callers must treat null as not set rather than unboxing it
   * directly.
   */
  public Boolean isIgnored() {
    return ignored;
  }

  /**
   * Looks up an existing builder by external name with ComparisonUtil, so asking twice for the
   * same query or header name returns the same builder rather than a duplicate. The lookup takes
   * the first match in insertion order. Any type other than QUERY or HEADER throws
   * IllegalArgumentException from getParameterBuilders.
   */
  public ParameterBuilder getOrCreateParameterBuilder(ParameterType parameterType, String name) {
    final List<ParameterBuilder> parameterBuilders = getParameterBuilders(parameterType);
    ParameterBuilder paramBuilder =
        parameterBuilders.stream().filter(x -> ComparisonUtil.externalNameParamsComparison(x.getExternalName(), name, parameterType)).findFirst().orElse(null);
    if (paramBuilder == null) {
      // A new builder starts with no parameter identifier; it is passed as null explicitly.
      String parameterIdentifier = null;
      paramBuilder = new ParameterBuilder(parameterType, name, parameterIdentifier);
      // Adding to the live list is what makes the new builder show up later in
      // buildNonStandardQueryParameters or buildNonStandardHeaders.
      parameterBuilders.add(paramBuilder);
    }
    return paramBuilder;
  }

  /**
   * Returns the backing list itself, not a copy, so getOrCreateParameterBuilder can append to it.
   */
  private List<ParameterBuilder> getParameterBuilders(ParameterType parameterType) {
    switch (parameterType) {
      case QUERY:
        return nonStandardQueryParameterBuilders;
      case HEADER:
        return nonStandardHeaderBuilders;
      default:
        throw new IllegalArgumentException("Parameter Type not supported. This is a bug.");
    }
  }

  public SecuritySchemeBuilder testConnectionConfig(TestConnectionConfig testConnectionConfig) {
    // A null argument keeps the earlier value, so a value cannot be reset to null here; build
    // falls back to its default argument only when this stays null.
    this.testConnectionConfig = ObjectUtils.defaultIfNull(testConnectionConfig, this.testConnectionConfig);
    return this;
  }

  public SecurityDefaultParametersBuilder getSecurityDefaultParametersBuilder() {
    return securityDefaultParametersBuilder;
  }

  public SecuritySchemeBuilder authorizationUri(String authorizationUri) {
    this.authorizationUri = ObjectUtils.defaultIfNull(authorizationUri, this.authorizationUri);
    return this;
  }

  public SecuritySchemeBuilder accessTokenUri(String accessTokenUri) {
    this.accessTokenUri = ObjectUtils.defaultIfNull(accessTokenUri, this.accessTokenUri);
    return this;
  }

  public SecuritySchemeBuilder scopes(List<String> scopes) {
    // The list reference is stored as given, not copied, so later changes by the caller to that
    // list show in the built OAuth2 scheme.
    this.scopes = ObjectUtils.defaultIfNull(scopes, this.scopes);
    return this;
  }

  public SecuritySchemeBuilder refreshTokenConditionExpression(String refreshTokenConditionExpression) {
    this.refreshTokenConditionExpression = ObjectUtils.defaultIfNull(refreshTokenConditionExpression, this.refreshTokenConditionExpression);
    return this;
  }

  public SecuritySchemeBuilder grantType(OAuth2Scheme.GrantType grantType) {
    this.grantType = ObjectUtils.defaultIfNull(grantType, this.grantType);
    return this;
  }

  /**
   * Stored only for callers to read through isIgnored; build itself never checks this flag.
   */
  public SecuritySchemeBuilder ignored(Boolean ignored) {
    this.ignored = ObjectUtils.defaultIfNull(ignored, this.ignored);
    return this;
  }

  public SecuritySchemeBuilder refined(Boolean refined) {
    this.refined = ObjectUtils.defaultIfNull(refined, this.refined);
    return this;
  }

  /**
   * Unlike the merging setters above, this overwrites unconditionally, so passing null clears a
   * previously set alias.
   */
  public SecuritySchemeBuilder alias(String alias) {
    this.alias = alias;
    return this;
  }


  /**
   * Also overwrites unconditionally; only the custom authentication scheme receives this value.
   */
  public SecuritySchemeBuilder fqn(String fqn) {
    this.fqn = fqn;
    return this;
  }

  /**
   * Turns an unset flag into false, so every factory that receives the flag gets a primitive
   * value; the mocked scheme is the one factory that does not take it.
   */
  protected boolean isRefined() {
    return ObjectUtils.defaultIfNull(refined, false);
  }

  /**
   * Each call builds fresh parameter lists from the current builders, so it can be called more
   * than once and reflects later changes.
   */
  public ConnectorSecurityScheme build(TypeSchemaPool typeSchemaPool, TestConnectionConfig defaultTestConnectionConfig,
                                       ParameterIdentifierExpressionHandler parameterIdExpressionHandler) {

    // The scheme's own config wins; for example, if none was set and the caller passes a default,
    // the default goes to the chosen factory. The mocked factory does not take it.
    final TestConnectionConfig testConnectionConfig = ObjectUtils.defaultIfNull(this.testConnectionConfig,
                                                                                defaultTestConnectionConfig);
    switch (type) {
      case BASIC:
        return buildBasicAuthScheme(testConnectionConfig);
      case CUSTOM_AUTHENTICATION:
        return buildCustomAuthenticationScheme(typeSchemaPool, parameterIdExpressionHandler, testConnectionConfig);
      case DIGEST_AUTHENTICATION:
        return buildDigestAuthenticationSchemeScheme(testConnectionConfig);
      case PASS_THROUGH:
        return buildPassThroughScheme(typeSchemaPool, parameterIdExpressionHandler, testConnectionConfig);
      case OAUTH2:
        return buildOauth2Scheme(typeSchemaPool, parameterIdExpressionHandler, testConnectionConfig);
      case BEARER:
        return buildBearerAuthScheme(testConnectionConfig);
      case MOCKED:
        return buildMockedScheme();
      case UNSECURED:
      // Both types fall through to the same factory, so a scheme marked not supported is built as
      // an unsecured one.
      case NOT_SUPPORTED:
        return buildUnsecuredScheme(testConnectionConfig);
      // Reached only for enum values not listed above.
      default:
        throw new IllegalArgumentException("Security scheme '" + type + "' is not supported. This is a bug.");
    }
  }

  private ConnectorSecurityScheme buildOauth2Scheme(TypeSchemaPool typeSchemaPool,
                                                    ParameterIdentifierExpressionHandler parameterIdExpressionHandler,
                                                    TestConnectionConfig testConnectionConfig) {
    // A grant type must have been set through grantType before building an OAUTH2 scheme,
    // otherwise this throws NullPointerException.
    Objects.requireNonNull(grantType);
    if (grantType.equals(AUTHORIZATION_CODE)) {
      return buildOAuth2AuthorizationCodeScheme(typeSchemaPool, parameterIdExpressionHandler, testConnectionConfig);
    } else if (grantType.equals(CLIENT_CREDENTIALS)) {
      return buildOAuth2ClientCredentialsScheme(typeSchemaPool, parameterIdExpressionHandler, testConnectionConfig);
    } else {
      throw new IllegalArgumentException("Grant type not supported. This is a bug.");
    }
  }

  private BasicAuthScheme buildBasicAuthScheme(TestConnectionConfig testConnectionConfig) {
    // A null result is allowed and passes through the cast; only a non-null result of the wrong
    // subtype is rejected.
    final SecurityDefaultParameters securityDefaultParameters = securityDefaultParametersBuilder.build();
    if (securityDefaultParameters != null && !(securityDefaultParameters instanceof BasicAuthDefaultParameters)) {
      throw new IllegalArgumentException(
                                         "Default parameters not corresponding to the security scheme type: basic. This is a bug.");
    }
    // The cast cannot fail at this point because the check above already ruled out every other
    // non-null subtype.
    return new BasicAuthScheme(name, alias, (BasicAuthDefaultParameters) securityDefaultParameters, testConnectionConfig,
                               isRefined());
  }

  private CustomAuthenticationScheme buildCustomAuthenticationScheme(TypeSchemaPool typeSchemaPool,
                                                                     ParameterIdentifierExpressionHandler parameterIdExpressionHandler,
                                                                     TestConnectionConfig testConnectionConfig) {
    // Carries the non-standard query and header parameters plus the fqn, which no other scheme
    // kind receives.
    return new CustomAuthenticationScheme(
                                          name,
                                          alias,
                                          buildNonStandardQueryParameters(typeSchemaPool,
                                                                          parameterIdExpressionHandler),
                                          buildNonStandardHeaders(typeSchemaPool, parameterIdExpressionHandler),
                                          testConnectionConfig, isRefined(), fqn);
  }

  private MockedAuthenticationScheme buildMockedScheme() {
    // Gets only the name; alias, parameters, test connection config and the refined flag are not
    // passed.
    return new MockedAuthenticationScheme(name);
  }

  private DigestAuthenticationScheme buildDigestAuthenticationSchemeScheme(TestConnectionConfig testConnectionConfig) {
    // Same check as the basic factory, but it requires digest default parameters.
    final SecurityDefaultParameters securityDefaultParameters = securityDefaultParametersBuilder.build();

    if (securityDefaultParameters != null && !(securityDefaultParameters instanceof DigestAuthDefaultParameters)) {
      throw new IllegalArgumentException(
                                         "Default parameters not corresponding to the security scheme type: digest. This is a bug.");
    }
    return new DigestAuthenticationScheme(name, alias, (DigestAuthDefaultParameters) securityDefaultParameters,
                                          testConnectionConfig,
                                          isRefined());
  }

  private OAuth2AuthorizationCodeScheme buildOAuth2AuthorizationCodeScheme(TypeSchemaPool typeSchemaPool,
                                                                           ParameterIdentifierExpressionHandler parameterIdExpressionHandler,
                                                                           TestConnectionConfig testConnectionConfig) {
    // Gets the authorization URI, token URI, scopes and refresh condition as stored, any of which
    // may still be null if their setters never received a value.
    return new OAuth2AuthorizationCodeScheme(
                                             name,
                                             alias,
                                             authorizationUri,
                                             accessTokenUri,
                                             scopes,
                                             buildNonStandardQueryParameters(typeSchemaPool,
                                                                             parameterIdExpressionHandler),
                                             buildNonStandardHeaders(typeSchemaPool, parameterIdExpressionHandler),
                                             testConnectionConfig,
                                             refreshTokenConditionExpression, isRefined());
  }

  private OAuth2ClientCredentialsScheme buildOAuth2ClientCredentialsScheme(TypeSchemaPool typeSchemaPool,
                                                                           ParameterIdentifierExpressionHandler parameterIdExpressionHandler,
                                                                           TestConnectionConfig testConnectionConfig) {
    // Takes the same argument list as the authorization code factory, including the authorization
    // URI.
    return new OAuth2ClientCredentialsScheme(
                                             name,
                                             alias,
                                             authorizationUri,
                                             accessTokenUri,
                                             scopes,
                                             buildNonStandardQueryParameters(typeSchemaPool,
                                                                             parameterIdExpressionHandler),
                                             buildNonStandardHeaders(typeSchemaPool, parameterIdExpressionHandler),
                                             testConnectionConfig,
                                             refreshTokenConditionExpression, isRefined());
  }

  private PassThroughScheme buildPassThroughScheme(TypeSchemaPool typeSchemaPool,
                                                   ParameterIdentifierExpressionHandler parameterIdExpressionHandler,
                                                   TestConnectionConfig testConnectionConfig) {
    // Like the custom scheme, it carries the extra query and header parameters, but no fqn.
    return new PassThroughScheme(name, alias,
                                 buildNonStandardQueryParameters(typeSchemaPool, parameterIdExpressionHandler),
                                 buildNonStandardHeaders(typeSchemaPool, parameterIdExpressionHandler),
                                 testConnectionConfig, isRefined());
  }

  private UnsecuredScheme buildUnsecuredScheme(TestConnectionConfig testConnectionConfig) {
    // Gets neither the name nor the alias, only the resolved test connection config and the
    // refined flag.
    return new UnsecuredScheme(testConnectionConfig, isRefined());
  }

  private BearerAuthScheme buildBearerAuthScheme(TestConnectionConfig testConnectionConfig) {
    // Same check as the basic factory, but it requires bearer default parameters.
    final SecurityDefaultParameters securityDefaultParameters = securityDefaultParametersBuilder.build();
    if (securityDefaultParameters != null && !(securityDefaultParameters instanceof BearerAuthDefaultParameters)) {
      throw new IllegalArgumentException(
                                         "Default parameters not corresponding to the security scheme type: bearer. This is a bug.");
    }
    return new BearerAuthScheme(name, alias, (BearerAuthDefaultParameters) securityDefaultParameters, testConnectionConfig,
                                isRefined());
  }

  private List<Parameter> buildNonStandardQueryParameters(TypeSchemaPool typeSchemaPool,
                                                          ParameterIdentifierExpressionHandler parameterIdExpressionHandler) {
    // Drops builders explicitly marked ignored; a null flag counts as not ignored, so a builder is
    // kept unless set to true. For example, flags true, null and false give two parameters, in
    // their original order.
    return nonStandardQueryParameterBuilders.stream()
        .filter(x -> x.isIgnored() == null || !x.isIgnored())
        .map(x -> x.buildParameter(typeSchemaPool, parameterIdExpressionHandler))
        .collect(toList());
  }

  private List<Parameter> buildNonStandardHeaders(TypeSchemaPool typeSchemaPool,
                                                  ParameterIdentifierExpressionHandler parameterIdExpressionHandler) {
    // Same filtering and ordering rule as the query parameters, applied to the header builders.
    return nonStandardHeaderBuilders.stream()
        .filter(x -> x.isIgnored() == null || !x.isIgnored())
        .map(x -> x.buildParameter(typeSchemaPool, parameterIdExpressionHandler))
        .collect(toList());
  }

  /**
   * Allows the change when the new type is CUSTOM_AUTHENTICATION, whatever the current type, or
   * when the current type is UNSECURED, whatever the new type. For example, BASIC to OAUTH2 throws
   * IllegalStateException, while UNSECURED to OAUTH2 and BASIC to CUSTOM_AUTHENTICATION both
   * succeed. A null argument throws NullPointerException from equals.
   */
  public void setType(ConnectorSecurityScheme.SecuritySchemeType type) {
    if (type.equals(CUSTOM_AUTHENTICATION) || this.type.equals(UNSECURED)) {
      this.type = type;
    } else {
      throw new IllegalStateException(
                                      "\n" +
                                          "this method can only be called if the received security type is CUSTOM_AUTHENTICATION "
                                          +
                                          "and the class type is UNSECURED. this is a bug");
    }
  }
}
