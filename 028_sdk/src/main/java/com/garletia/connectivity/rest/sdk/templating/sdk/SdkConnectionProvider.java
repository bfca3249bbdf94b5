/*
 * Generates the Java source of a connection provider for one security scheme of a connector model,
 * using JavaPoet, and writes it into the model's base package under internal.connection.provider.
 * The constructor turns the scheme's headers and query parameters into SdkParameter instances and
 * prepares a proxy config template. applyTemplates renders the proxy config first and then builds
 * the provider class, whose superclass is chosen from the scheme type and, for OAuth2, the grant
 * type. One class builder is passed through a fixed sequence of helpers, each appending
 * annotations, fields or overriding methods. The class name, alias and display name all come from
 * the scheme name converted to an XML name.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import static com.google.common.base.CaseFormat.LOWER_CAMEL;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme.SecuritySchemeType.BASIC;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme.SecuritySchemeType.BEARER;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme.SecuritySchemeType.DIGEST_AUTHENTICATION;
import static com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme.SecuritySchemeType.OAUTH2;
import static com.garletia.connectivity.rest.sdk.templating.sdk.util.SdkTemplatingUtils.generateGetter;
import static javax.lang.model.element.Modifier.PRIVATE;
import static javax.lang.model.element.Modifier.PUBLIC;

import com.garletia.connectivity.rest.commons.api.connection.BaseConnectionProvider;
import com.garletia.connectivity.rest.commons.api.connection.BasicAuthenticationConnectionProvider;
import com.garletia.connectivity.rest.commons.api.connection.BearerAuthenticationConnectionProvider;
import com.garletia.connectivity.rest.commons.api.connection.DigestConnectionProvider;
import com.garletia.connectivity.rest.commons.api.connection.MandatoryTlsParameterGroup;
import com.garletia.connectivity.rest.commons.api.connection.OptionalTlsParameterGroup;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.connection.TlsParameterGroup;
import com.garletia.connectivity.rest.commons.api.connection.oauth.BaseAuthorizationCodeConnectionProvider;
import com.garletia.connectivity.rest.commons.api.connection.oauth.BaseClientCredentialsConnectionProvider;
import com.garletia.connectivity.rest.commons.api.connection.validation.ConnectionValidationSettings;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2AuthorizationCodeScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2ClientCredentialsScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2Scheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.OAuth2Scheme.GrantType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.TestConnectionConfig;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.TestConnectionValidationConfig;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.model.SdkHttpProxyConfig;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import javax.inject.Inject;
import javax.lang.model.element.Modifier;

import org.apache.commons.lang.WordUtils;
import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.AuthorizationCode;
import org.mule.runtime.extension.api.annotation.connectivity.oauth.ClientCredentials;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.connectivity.NoConnectivityTest;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;
import org.mule.runtime.http.api.client.proxy.ProxyConfig;

/**
 * Holds a single security scheme; every class name, annotation value and generated member below is
 * derived from it and from the shared connectorModel.
 */
public class SdkConnectionProvider extends JavaTemplateEntity {

  /**
   * Used twice: as the javadoc of the generated baseUri field and, with a trailing newline, as the
   * javadoc of its getter.
   */
  private static final String JAVA_DOC_BASE_URI = "@return the base uri of the REST API being consumed";
  /**
   * These names both declare the generated createConnection and validate parameters and are
   * referenced inside the generated bodies, so a name must not change in only one of those places.
   */
  private static final String CREATE_CONNECTION_METHOD_NAME = "createConnection";
  private static final String CREATE_CONNECTION_HTTP_CLIENT_PARAMETER_NAME = "httpClient";
  private static final String CREATE_CONNECTION_AUTHENTICATION_PARAMETER_NAME = "authentication";
  private static final String CREATE_CONNECTION_QUERY_PARAMS_PARAMETER_NAME = "defaultQueryParams";
  private static final String CREATE_CONNECTION_HEADERS_PARAMETER_NAME = "defaultHeaders";
  private static final String GET_PROXY_CONFIG_METHOD_NAME = "getProxyConfig";
  private static final String VALIDATE_CONNECTION_METHOD_NAME = "validate";
  private static final String VALIDATE_CONNECTION_CONNECTION_PARAMETER_NAME = "restConnection";
  private static final String VALIDATE_CONNECTION_SETTINGS_VAR_NAME = "settings";
  /**
   * The same name declares the injected field and is passed as the second argument of
   * ConnectionValidationSettings.builder in the generated validate body.
   */
  private static final String EXPRESSION_LANGUAGE_FIELD_NAME = "expressionLanguage";
  /**
   * Member names used in the generated ClientCredentials and AuthorizationCode annotations.
   */
  public static final String ACCESS_TOKEN_URL = "accessTokenUrl";
  public static final String AUTHORIZATION_URL = "authorizationUrl";
  public static final String DEFAULT_SCOPES = "defaultScopes";
  public static final String TOKEN_URL = "tokenUrl";

  /**
   * Drives the superclass choice, the OAuth annotation, the parameter field style and whether a
   * validate method is generated.
   */
  private final ConnectorSecurityScheme securityScheme;
  /**
   * Built once in the constructor in the same order as the scheme's lists; header fields are
   * emitted before query parameter fields.
   */
  private final List<SdkParameter> headers;
  private final List<SdkParameter> queryParameters;
  private final SdkHttpProxyConfig httpProxyConfig;

  public SdkConnectionProvider(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                               ConnectorSecurityScheme securityScheme, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, runConfiguration);
    // Must be assigned before the parameter lists are built, because buildSdkParameters calls
    // getJavaClassName, which reads securityScheme.
    this.securityScheme = securityScheme;
    this.headers = buildSdkParameters(securityScheme.getHeaders(), outputDir, connectorModel, sdkConnector);
    this.queryParameters = buildSdkParameters(securityScheme.getQueryParameters(), outputDir, connectorModel, sdkConnector);
    // Created here but only rendered in applyTemplates, before the provider class that uses its
    // type name.
    this.httpProxyConfig = new SdkHttpProxyConfig(outputDir, connectorModel, runConfiguration);
  }

  /**
   * Creates one SdkParameter per model parameter and hands each one this provider and its class
   * name. An empty input yields an empty list, and when both lists are empty no createConnection
   * override is emitted.
   */
  private List<SdkParameter> buildSdkParameters(List<Parameter> parameters, Path outputDir, ConnectorModel connectorModel,
                                                SdkConnector sdkConnector) {
    List<SdkParameter> list = new ArrayList<>();
    for (Parameter param : parameters) {
      list.add(new SdkParameter(outputDir, connectorModel, sdkConnector, this.getJavaClassName(), param, this,
                                runConfiguration));
    }
    return list;
  }

  public String getPackage() {
    return connectorModel.getBasePackage() + ".internal.connection.provider";
  }

  /**
   * Base for the alias, display name and Java class name, so all three follow any change to the
   * scheme name.
   */
  private String getConnectionProviderXmlName() {
    return XmlUtils.getXmlName(securityScheme.getName());
  }

  /**
   * Hyphens become spaces and each word is capitalized; for example, the XML name "basic-auth"
   * gives "Basic Auth Connection Provider".
   */
  private String getConnectionProviderDisplayName() {
    return WordUtils.capitalize(getConnectionProviderXmlName().replace('-', ' ')) + " Connection Provider";
  }

  public String getJavaClassName() {
    return JavaUtils.getJavaUpperCamelNameFromXml(getConnectionProviderXmlName()) + "ConnectionProvider";
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    httpProxyConfig.applyTemplates();
    generateConnectionProviderClass();
  }

  /**
   * getConnectionProviderClass throws for unsupported scheme types, so nothing is written for
   * them.
   */
  private void generateConnectionProviderClass() throws TemplatingException {
    // The same FieldSpec is passed to generateGetter so that the getter returns exactly this
    // field.
    FieldSpec baseUriField = generateBaseUriField();
    TypeSpec.Builder connectionProviderClassBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(PUBLIC)
        .superclass(getConnectionProviderClass())
        .addAnnotation(generateAliasAnnotation())
        .addAnnotation(generateDisplayNameAnnotation())
        .addField(baseUriField)
        .addMethod(generateGetter(baseUriField, LOWER_CAMEL)
            .addAnnotation(Override.class)
            .addJavadoc(CodeBlock.builder().add(JAVA_DOC_BASE_URI).add("\n").build())
            .build());
    // JavaPoet keeps members in the order they are added, so this call sequence fixes the member
    // order of the generated source.
    addOAuth(connectionProviderClassBuilder);
    addTls(connectionProviderClassBuilder);
    addCreateConnectionOverrideMethod(connectionProviderClassBuilder);
    addHttpProxyConfig(connectionProviderClassBuilder, httpProxyConfig.getTypeName());
    for (SdkParameter header : headers) {
      addParameterField(connectionProviderClassBuilder, header);
    }
    for (SdkParameter queryParam : queryParameters) {
      addParameterField(connectionProviderClassBuilder, queryParam);
    }
    // Exactly one of the two is applied: either a validate override or the NoConnectivityTest
    // marker interface.
    if (shouldTestConnectivity()) {
      addValidateConnectionMethod(connectionProviderClassBuilder);
    } else {
      connectionProviderClassBuilder.addSuperinterface(NoConnectivityTest.class);
    }
    writeClassToFile(connectionProviderClassBuilder.build(), this.getPackage());
  }

  /**
   * Adds the proxy field plus a protected getProxyConfig override; $N emits the field's name, so
   * the method always returns this field even if its name changes.
   */
  private void addHttpProxyConfig(TypeSpec.Builder connectionProviderClassBuilder, TypeName proxyConfigTypeName) {
    FieldSpec fieldSpec = generateHttpProxyConfigField(proxyConfigTypeName);
    connectionProviderClassBuilder.addField(fieldSpec);
    MethodSpec getProxyConfigMethod = MethodSpec
        .methodBuilder(GET_PROXY_CONFIG_METHOD_NAME)
        .returns(TypeName.get(ProxyConfig.class))
        .addModifiers(Modifier.PROTECTED)
        .addAnnotation(Override.class)
        .addCode(CodeBlock.builder().addStatement("return this.$N", fieldSpec).build())
        .build();

    connectionProviderClassBuilder.addMethod(getProxyConfigMethod);
  }

  /**
   * True only when a test connection config exists and the scheme is not OAuth2 authorization
   * code. For example, client credentials with a test config gives true, authorization code with a
   * test config gives false, and any scheme without one gives false.
   */
  private boolean shouldTestConnectivity() {

    boolean hasTestConnectionDefinition = securityScheme.getTestConnectionConfig() != null;
    boolean isOauth = securityScheme instanceof OAuth2Scheme;
    // The isOauth check short-circuits first, so non-OAuth schemes are never cast to OAuth2Scheme.
    boolean isAuthorizationCode = isOauth && ((OAuth2Scheme) securityScheme).getGrantType()
        .equals(GrantType.AUTHORIZATION_CODE);

    return hasTestConnectionDefinition && !isAuthorizationCode;
  }

  /**
   * OAuth2 schemes get the OAuth flavour of the field from SdkParameter and all other schemes the
   * plain one; both end up private with a javadoc.
   */
  private void addParameterField(TypeSpec.Builder connectionProviderClassBuilder, SdkParameter parameter) {
    FieldSpec.Builder fieldBuilder =
        securityScheme.getSchemeType().equals(ConnectorSecurityScheme.SecuritySchemeType.OAUTH2) ?
            parameter.generateOAuthParameterField() : parameter.generateParameterField();
    fieldBuilder
        .addModifiers(PRIVATE)
        .addJavadoc(generateSdkParameterJavaDoc(parameter));
    connectionProviderClassBuilder.addField(fieldBuilder.build());
  }

  /**
   * The override is emitted only when at least one header or query parameter exists and the scheme
   * is not OAuth2. For example, basic auth with one header gets it, while OAuth2 with headers does
   * not, even though their fields are still declared.
   */
  private void addCreateConnectionOverrideMethod(TypeSpec.Builder connectionProviderClassBuilder) {
    if ((!headers.isEmpty() || !queryParameters.isEmpty()) && !securityScheme.getSchemeType().equals(OAUTH2)) {
      MethodSpec createConnectionMethod = MethodSpec
          .methodBuilder(CREATE_CONNECTION_METHOD_NAME)
          .returns(TypeName.get(RestConnection.class))
          .addModifiers(Modifier.PROTECTED)
          .addAnnotation(Override.class)
          .addParameter(HttpClient.class, CREATE_CONNECTION_HTTP_CLIENT_PARAMETER_NAME).addParameter(HttpAuthentication.class,
                                                                                                     CREATE_CONNECTION_AUTHENTICATION_PARAMETER_NAME)
          .addParameter(getStringMultiMapTypeName(), CREATE_CONNECTION_QUERY_PARAMS_PARAMETER_NAME)
          .addParameter(getStringMultiMapTypeName(), CREATE_CONNECTION_HEADERS_PARAMETER_NAME)
          .addCode(generateCreateConnectionMethodBody())
          .build();

      connectionProviderClassBuilder.addMethod(createConnectionMethod);
    }
  }

  /**
   * Merges query parameters, then headers, into the incoming maps and delegates to
   * super.createConnection with the same four parameter names, so the merged maps are what the
   * superclass receives.
   */
  private CodeBlock generateCreateConnectionMethodBody() {
    CodeBlock.Builder methodBody = CodeBlock.builder();
    addCustomParameters(methodBody, queryParameters, CREATE_CONNECTION_QUERY_PARAMS_PARAMETER_NAME);
    addCustomParameters(methodBody, headers, CREATE_CONNECTION_HEADERS_PARAMETER_NAME);
    methodBody
        .addStatement("return super.$L($L, $L, $L, $L)", CREATE_CONNECTION_METHOD_NAME,
                      CREATE_CONNECTION_HTTP_CLIENT_PARAMETER_NAME,
                      CREATE_CONNECTION_AUTHENTICATION_PARAMETER_NAME, CREATE_CONNECTION_QUERY_PARAMS_PARAMETER_NAME,
                      CREATE_CONNECTION_HEADERS_PARAMETER_NAME);
    return methodBody.build();
  }

  /**
   * For a non-empty list, emits a null check that replaces a null map with a new
   * MultiMap.StringMultiMap, then one guarded put per parameter. For a header with external name
   * X-Api-Key and Java name xApiKey, it emits if(RestSdkUtils.isNotBlank(xApiKey)) {
   * defaultHeaders.put("X-Api-Key", xApiKey); }, so blank values are never added. An empty list
   * emits nothing.
   */
  private void addCustomParameters(CodeBlock.Builder methodBody, List<SdkParameter> parameters,
                                   String parametersParameterName) {
    if (!parameters.isEmpty()) {
      methodBody
          .beginControlFlow("if($L == null)", parametersParameterName)
          .addStatement("$L = new $T.StringMultiMap()", parametersParameterName, MultiMap.class)
          .endControlFlow();
      for (SdkParameter header : parameters) {
        methodBody
            .beginControlFlow("if($T.isNotBlank($L))", RestSdkUtils.class, header.getJavaName())
            .addStatement("$L.put($S, $L)", parametersParameterName, header.getExternalName(), header.getJavaName())
            .endControlFlow();
      }
    }
  }

  /**
   * The ExpressionLanguage field is injected into the generated class and referenced by name
   * inside the validate body built below.
   */
  private void addValidateConnectionMethod(TypeSpec.Builder connectionProviderClassBuilder) {
    FieldSpec expressionLanguageField = FieldSpec.builder(ExpressionLanguage.class, EXPRESSION_LANGUAGE_FIELD_NAME, PRIVATE)
        .addAnnotation(AnnotationSpec.builder(Inject.class).build())
        .build();
    connectionProviderClassBuilder.addField(expressionLanguageField);
    MethodSpec validateConnectionMethod = MethodSpec
        .methodBuilder(VALIDATE_CONNECTION_METHOD_NAME)
        .returns(TypeName.get(ConnectionValidationResult.class))
        .addModifiers(PUBLIC)
        .addAnnotation(Override.class)
        .addParameter(RestConnection.class, VALIDATE_CONNECTION_CONNECTION_PARAMETER_NAME)
        .addCode(generateValidateConnectionMethodBody())
        .build();

    connectionProviderClassBuilder.addMethod(validateConnectionMethod);
  }

  /**
   * The builder chain is assembled with add rather than addStatement, so every optional call is
   * appended to one expression that is terminated by hand with ".build();".
   */
  private CodeBlock generateValidateConnectionMethodBody() {
    CodeBlock.Builder methodBody = CodeBlock.builder();
    TestConnectionConfig testConnectionConfig = securityScheme.getTestConnectionConfig();

    String path = testConnectionConfig.getPath();
    // A null method stays null here and is then skipped by the blank check below.
    String method = testConnectionConfig.getMethod() != null ? testConnectionConfig.getMethod().name() : null;
    Set<String> validStatusCodes = testConnectionConfig.getValidStatusCodes();
    methodBody
        .add("$1T $2L = $1T.builder($3S, $4L)", ConnectionValidationSettings.class, VALIDATE_CONNECTION_SETTINGS_VAR_NAME,
             path, EXPRESSION_LANGUAGE_FIELD_NAME);
    if (StringUtils.isNotBlank(method)) {
      // Emitted as a constant reference, such as HttpConstants.Method.GET for the name GET.
      methodBody.add(".httpMethod($T.$L)", HttpConstants.Method.class, method);
    }
    // Codes are joined with ", " and inserted raw with $L, so they appear as code literals in the
    // set's iteration order; for example, a set holding 200 and 204 yields .validStatusCodes(200,
    // 204) or the reverse.
    if (!validStatusCodes.isEmpty()) {
      StringJoiner validStatusCodesJoiner = new StringJoiner(", ");
      validStatusCodes.forEach(validStatusCodesJoiner::add);
      methodBody.add(".validStatusCodes($L)", validStatusCodesJoiner);
    }
    // Validations with a blank expression are dropped entirely. The error template is passed as a
    // second argument only when it is non-blank.
    for (TestConnectionValidationConfig validationConfig : testConnectionConfig.getValidations()) {
      if (StringUtils.isNotBlank(validationConfig.getValidationExpression())) {
        if (StringUtils.isNotBlank(validationConfig.getErrorTemplateExpression())) {
          methodBody.add(".addValidation($S, $S)", validationConfig.getValidationExpression(),
                         validationConfig.getErrorTemplateExpression());
        } else {
          methodBody.add(".addValidation($S)", validationConfig.getValidationExpression());
        }
      }
    }

    if (testConnectionConfig.getMediaType() != null) {
      // The media type is emitted as a MediaType.parse call on its string form, so it is rebuilt
      // when the generated code runs.
      methodBody.add(".responseMediaType($T.parse($S))", MediaType.class, testConnectionConfig.getMediaType().toString());
    }

    methodBody.add(".build();");

    // Calls the two-argument validate with the received connection and the settings built above.
    methodBody.addStatement("return $L($L, $L)", VALIDATE_CONNECTION_METHOD_NAME, VALIDATE_CONNECTION_CONNECTION_PARAMETER_NAME,
                            VALIDATE_CONNECTION_SETTINGS_VAR_NAME);

    return methodBody.build();
  }

  /**
   * Represents MultiMap<String, String>, the type of both map parameters of createConnection.
   */
  private TypeName getStringMultiMapTypeName() {
    return ParameterizedTypeName.get(MultiMap.class, String.class, String.class);
  }

  /**
   * Nothing is added when HTTPS is not supported. Otherwise the getter's javadoc mentions
   * HTTP/HTTPS switching only when plain HTTP is supported as well.
   */
  private void addTls(TypeSpec.Builder connectionProviderClassBuilder) {
    if (connectorModel.supportsHTTPS()) {
      FieldSpec tlsField = generateTlsField();
      CodeBlock.Builder tlsJavaDocBuilder = CodeBlock.builder();
      if (connectorModel.supportsHTTP()) {
        tlsJavaDocBuilder
            .add("\n{@link $L} that configures TLS and allows to switch between HTTP and HTTPS protocols.\n\n",
                 TlsParameterGroup.class.getSimpleName());
      } else {
        tlsJavaDocBuilder.add("\n{@link $L} that configures TLS for this connection.\n\n", TlsParameterGroup.class.getSimpleName());
      }
      tlsJavaDocBuilder
          .add("@return an optional {@link $L}", TlsParameterGroup.class
              .getSimpleName()).build();

      // The getter is produced by generateOptionalGetter for the TlsParameterGroup type and marked
      // as an override.
      connectionProviderClassBuilder.addField(tlsField)
          .addMethod(generateOptionalGetter(tlsField, TlsParameterGroup.class, LOWER_CAMEL)
              .addAnnotation(Override.class)
              .addJavadoc(tlsJavaDocBuilder.build())
              .build());
    }
  }

  /**
   * Only OAuth2 schemes get an annotation. The branch is chosen from the superclass mapping, which
   * guarantees the cast matches the grant type: client credentials gets tokenUrl and
   * defaultScopes, and authorization code gets accessTokenUrl, authorizationUrl and defaultScopes.
   * A refresh token condition method is added only when the scheme has one.
   */
  private void addOAuth(TypeSpec.Builder connectionProviderClassBuilder) throws TemplatingException {
    if (securityScheme.getSchemeType().equals(OAUTH2)) {
      AnnotationSpec oAuthAnnotation = null;
      if (getConnectionProviderClass().equals(BaseClientCredentialsConnectionProvider.class)) {
        final OAuth2ClientCredentialsScheme clientCredentials = (OAuth2ClientCredentialsScheme) securityScheme;
        oAuthAnnotation = AnnotationSpec
            .builder(ClientCredentials.class)
            .addMember(TOKEN_URL, "$S", clientCredentials.getAccessTokenUri())
            .addMember(DEFAULT_SCOPES, "$S", clientCredentials.getScopes())
            .build();
        clientCredentials.getRefreshTokenConditionExpression()
            .ifPresent(expression -> addGetRefreshTokenConditionExpressionConfigMethod(expression, connectionProviderClassBuilder));
      } else if (getConnectionProviderClass().equals(BaseAuthorizationCodeConnectionProvider.class)) {
        final OAuth2AuthorizationCodeScheme authorizationCode = (OAuth2AuthorizationCodeScheme) securityScheme;
        oAuthAnnotation = AnnotationSpec
            .builder(AuthorizationCode.class)
            .addMember(ACCESS_TOKEN_URL, "$S", authorizationCode.getAccessTokenUri())
            .addMember(AUTHORIZATION_URL, "$S", authorizationCode.getAuthorizationUri())
            .addMember(DEFAULT_SCOPES, "$S", authorizationCode.getScopes())
            .build();
        authorizationCode.getRefreshTokenConditionExpression()
            .ifPresent(expression -> addGetRefreshTokenConditionExpressionConfigMethod(expression, connectionProviderClassBuilder));
      }
      // The annotation is still null only if neither branch matched.
      if (oAuthAnnotation != null) {
        connectionProviderClassBuilder.addAnnotation(oAuthAnnotation);
      }
    }
  }

  /**
   * The generated method returns the configured expression as a string literal.
   */
  private void addGetRefreshTokenConditionExpressionConfigMethod(String expression,
                                                                 TypeSpec.Builder connectionProviderClassBuilder) {
    CodeBlock methodBody = CodeBlock.builder()
        .addStatement("return $S", expression)
        .build();
    MethodSpec getRefreshTokenConditionMethod = MethodSpec
        .methodBuilder("getRefreshTokenCondition")
        .returns(TypeName.get(String.class))
        .addModifiers(PUBLIC)
        .addAnnotation(Override.class)
        .addCode(methodBody)
        .build();

    connectionProviderClassBuilder.addMethod(getRefreshTokenConditionMethod);
  }

  /**
   * Uses the description, or the display name when the description is null or empty.
   */
  private CodeBlock generateSdkParameterJavaDoc(SdkParameter sdkParameter) {
    return CodeBlock.builder()
        .add("$L\n", StringUtils.defaultIfEmpty(sdkParameter.getDescription(), sdkParameter.getDisplayName())).build();
  }

  /**
   * PASS_THROUGH and UNSECURED both map to BaseConnectionProvider. An OAuth2 grant type other than
   * authorization code or client credentials falls through to the exception, as does any unlisted
   * scheme type.
   */
  private Class<? extends BaseConnectionProvider> getConnectionProviderClass() throws TemplatingException {
    final ConnectorSecurityScheme.SecuritySchemeType securitySchemeType = securityScheme.getSchemeType();
    if (securitySchemeType.equals(BASIC)) {
      return BasicAuthenticationConnectionProvider.class;
    } else if (securitySchemeType.equals(DIGEST_AUTHENTICATION)) {
      return DigestConnectionProvider.class;
    } else if (securitySchemeType.equals(ConnectorSecurityScheme.SecuritySchemeType.PASS_THROUGH)) {
      return BaseConnectionProvider.class;
    } else if (securitySchemeType.equals(ConnectorSecurityScheme.SecuritySchemeType.UNSECURED)) {
      return BaseConnectionProvider.class;
    } else if (securitySchemeType.equals(OAUTH2)) {
      if (((OAuth2Scheme) securityScheme).getGrantType().equals(GrantType.AUTHORIZATION_CODE)) {
        return BaseAuthorizationCodeConnectionProvider.class;
      } else if (((OAuth2Scheme) securityScheme).getGrantType().equals(GrantType.CLIENT_CREDENTIALS)) {
        return BaseClientCredentialsConnectionProvider.class;
      }
    } else if (securitySchemeType.equals(BEARER)) {
      return BearerAuthenticationConnectionProvider.class;
    }
    throw new TemplatingException("Connection Provider not available for " + securitySchemeType);
  }

  private AnnotationSpec generateDisplayNameAnnotation() {
    return AnnotationSpec.builder(DisplayName.class)
        .addMember("value", "$S", getConnectionProviderDisplayName())
        .build();
  }

  private AnnotationSpec generateAliasAnnotation() {
    return AnnotationSpec.builder(Alias.class)
        .addMember("value", "$S", getConnectionProviderXmlName())
        .build();
  }

  private FieldSpec generateBaseUriField() {
    FieldSpec.Builder baseUriFieldSpec = FieldSpec
        .builder(String.class, "baseUri", Modifier.PRIVATE)
        .addAnnotation(AnnotationSpec.builder(DisplayName.class)
            .addMember("value", "$S", "Base Uri")
            .build())
        .addAnnotation(AnnotationSpec.builder(Summary.class)
            .addMember("value", "$S", connectorModel.getBaseUri().getType().getDescription())
            .build())
        .addJavadoc(CodeBlock.builder().add(JAVA_DOC_BASE_URI).build());

    if (connectorModel.getBaseUri().isParameterizedBaseUri()) {
      baseUriFieldSpec
          .addAnnotation(org.mule.runtime.extension.api.annotation.param.Parameter.class)
          .addAnnotation(buildBaseUriOptionalAnnotation(connectorModel.getBaseUri()));
    } else {
      baseUriFieldSpec.initializer("\"" + connectorModel.getBaseUri().getUri() + "\"");
    }
    return baseUriFieldSpec.build();
  }

  /**
   * The proxy config parameter is optional, rejects expressions and is placed on the Proxy tab.
   */
  private FieldSpec generateHttpProxyConfigField(TypeName proxyConfigTypeName) {
    FieldSpec.Builder proxyConfigSpec = FieldSpec
        .builder(proxyConfigTypeName, "proxyConfig", Modifier.PRIVATE)
        .addAnnotation(org.mule.runtime.extension.api.annotation.param.Parameter.class)
        .addAnnotation(Optional.class)
        .addAnnotation(AnnotationSpec.builder(Expression.class)
            .addMember("value", "$T.$L", ExpressionSupport.class, ExpressionSupport.NOT_SUPPORTED).build())
        .addAnnotation(
                       AnnotationSpec.builder(Summary.class)
                           .addMember("value", "$S", "Reusable configuration element for outbound connections through a proxy")
                           .build())
        .addAnnotation(AnnotationSpec.builder(Placement.class)
            .addMember("tab", "$S", "Proxy").build())
        .addJavadoc(CodeBlock.builder()
            .add("Reusable configuration element for outbound connections through a proxy. \n"
                + "A proxy element must define a host name and a port attributes, and optionally can define a username and a password.")
            .build());
    return proxyConfigSpec.build();
  }

  /**
   * A default value is set only when the URI is non-blank. The single caller passes
   * connectorModel.getBaseUri(), so the argument and the value read here are the same base URI.
   */
  private AnnotationSpec buildBaseUriOptionalAnnotation(BaseUri baseUri) {
    AnnotationSpec.Builder optionalAnnotationBuilder = AnnotationSpec.builder(Optional.class);

    if (StringUtils.isNotBlank(baseUri.getUri())) {
      optionalAnnotationBuilder.addMember("defaultValue", "$S", connectorModel.getBaseUri().getUri());
    }

    return optionalAnnotationBuilder.build();

  }

  /**
   * OptionalTlsParameterGroup is used when plain HTTP is also supported, and
   * MandatoryTlsParameterGroup when HTTPS is the only protocol. The field is exposed as a
   * parameter group named tls.
   */
  private FieldSpec generateTlsField() {
    Class<?> tlsClass = connectorModel.supportsHTTP() ? OptionalTlsParameterGroup.class : MandatoryTlsParameterGroup.class;
    return FieldSpec.builder(tlsClass, "tlsConfig", Modifier.PRIVATE)
        .addJavadoc(
                    CodeBlock.builder()
                        .add("{@link $L} references to a TLS config element. This will enable HTTPS for this config.\n",
                             tlsClass.getSimpleName())
                        .build())
        .addAnnotation(AnnotationSpec.builder(ParameterGroup.class)
            .addMember("name", "$S", "tls")
            .build())
        .build();
  }

}
