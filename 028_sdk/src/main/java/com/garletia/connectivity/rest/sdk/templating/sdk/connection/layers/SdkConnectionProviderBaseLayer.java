package com.garletia.connectivity.rest.sdk.templating.sdk.connection.layers;

import static com.google.common.base.CaseFormat.LOWER_CAMEL;
import static com.garletia.connectivity.rest.sdk.templating.sdk.util.SdkTemplatingUtils.generateGetter;
import static com.garletia.connectivity.rest.sdk.templating.sdk.util.SdkTemplatingUtils.getDisplayNameAnnotation;
import static com.garletia.connectivity.rest.sdk.templating.sdk.util.SdkTemplatingUtils.getSummaryAnnotation;
import static javax.lang.model.element.Modifier.PROTECTED;
import static javax.lang.model.element.Modifier.PUBLIC;

import com.garletia.connectivity.rest.commons.api.connection.MandatoryTlsParameterGroup;
import com.garletia.connectivity.rest.commons.api.connection.OptionalTlsParameterGroup;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.connection.TlsParameterGroup;
import com.garletia.connectivity.rest.commons.api.connection.validation.ConnectionValidationSettings;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.ConnectorSecurityScheme;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.TestConnectionConfig;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.security.TestConnectionValidationConfig;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.uri.BaseUri;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.connection.authentication.SdkAuthenticationStrategy;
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
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import javax.inject.Inject;
import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.meta.ExpressionSupport;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.Expression;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.Placement;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;
import org.mule.runtime.http.api.client.proxy.ProxyConfig;
import org.mule.sdk.api.annotation.semantics.connectivity.Url;

/**
 * Builds the initial/base layer of the connection provider extending the REST Connection generation gap pattern.
 */
public class SdkConnectionProviderBaseLayer extends AbstractSdkConnectionProviderLayer {

  private static final String JAVA_DOC_BASE_URI = "@return the base uri of the REST API being consumed";
  private static final String CREATE_CONNECTION_METHOD_NAME = "createConnection";
  private static final String CREATE_CONNECTION_HTTP_CLIENT_PARAMETER_NAME = "httpClient";
  private static final String CREATE_CONNECTION_AUTHENTICATION_PARAMETER_NAME = "authentication";
  private static final String CREATE_CONNECTION_QUERY_PARAMS_PARAMETER_NAME = "defaultQueryParams";
  private static final String CREATE_CONNECTION_HEADERS_PARAMETER_NAME = "defaultHeaders";
  private static final String VALIDATE_CONNECTION_METHOD_NAME = "validate";
  private static final String VALIDATE_CONNECTION_CONNECTION_PARAMETER_NAME = "restConnection";
  private static final String VALIDATE_CONNECTION_SETTINGS_VAR_NAME = "settings";
  private static final String EXPRESSION_LANGUAGE_FIELD = "expressionLanguage";
  public static final String BASE_URI_FIELD = "baseUri";
  public static final String TLS_CONFIG_FIELD = "tlsConfig";
  public static final String PROXY_CONFIG_FIELD = "proxyConfig";
  public static final String DEFAULT_VALUE_MEMBER = "defaultValue";
  public static final String BASE_LAYER_JAVADOC = "This is the first layer of the connection provider " +
      "generation gap pattern. It contains most of the logic of the connection provider.";

  private final List<SdkParameter> headers;
  private final List<SdkParameter> queryParameters;
  private final SdkHttpProxyConfig httpProxyConfig;

  public SdkConnectionProviderBaseLayer(Path outputDir, SdkConnector sdkConnector, ConnectorModel connectorModel,
                                        ConnectorSecurityScheme securityScheme,
                                        SdkAuthenticationStrategy authenticationStrategy, SdkHttpProxyConfig httpProxyConfig,
                                        RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, securityScheme, authenticationStrategy, runConfiguration);
    this.httpProxyConfig = httpProxyConfig;

    // Both lists are built once at construction and reused by every generation step. An empty list
    // in the security scheme simply produces no fields.
    this.headers = buildSdkParameters(securityScheme.getHeaders(), outputDir, connectorModel, sdkConnector);
    this.queryParameters = buildSdkParameters(securityScheme.getQueryParameters(), outputDir, connectorModel, sdkConnector);
  }

  private List<SdkParameter> buildSdkParameters(List<Parameter> parameters, Path outputDir, ConnectorModel connectorModel,
                                                SdkConnector sdkConnector) {
    List<SdkParameter> list = new ArrayList<>();
    // This reads runConfiguration and getJavaClassName() from the layer, so it must run after
    // super() has set the inherited state.
    for (Parameter param : parameters) {
      list.add(
          new SdkParameter(
                  outputDir,
                  connectorModel,
                  sdkConnector,
                  getJavaClassName(),
                  param,
                  this,
                  runConfiguration
          )
      );
    }
    return list;
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateConnectionProviderClass();
  }

  @Override
  public String getJavaClassName() {
    // The generated class name is always the upper-camel form of the provider's XML name followed
    // by "ConnectionProviderBase".
    return JavaUtils.getJavaUpperCamelNameFromXml(getConnectionProviderXmlName()) + "ConnectionProvider" + "Base";
  }

  @Override
  public String getPackage() {
    // Base layer classes go into a ".base" subpackage of the provider's base package.
    return getConnectionProviderBasePackage() + ".base";
  }

  /**
   * Generate connection provider class. The class will be part of the 1st layer of the generation gap pattern
   *
   * @throws TemplatingException
   */
  private void generateConnectionProviderClass() throws TemplatingException {

    // The base URI getter carries @Override, so the commons base class chosen by the strategy must
    // declare it.
    FieldSpec baseUriField = generateBaseUriField();

    TypeSpec.Builder connectionProviderClassBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(authenticationStrategy.getCommonsBaseClass())
        .addField(baseUriField)
        .addJavadoc(BASE_LAYER_JAVADOC)
        .addMethod(
            generateGetter(baseUriField, LOWER_CAMEL)
                .addAnnotation(Override.class)
                .addJavadoc(CodeBlock.builder().add(JAVA_DOC_BASE_URI).add("\n").build())
                .build());

    // Strategy members are added before the TLS, createConnection and proxy members.
    authenticationStrategy.addDefaultClassMembers(connectionProviderClassBuilder);

    // Add Tls parameter group resolving its type based on whether the connector just supports HTTPS or also HTTP
    addTls(connectionProviderClassBuilder);

    addCreateConnectionOverrideMethod(authenticationStrategy, connectionProviderClassBuilder);

    // Unlike TLS, the proxy field and getter are added for every connector.
    addHttpProxyConfig(connectionProviderClassBuilder, httpProxyConfig.getTypeName());

    // Header fields are added before query param fields, each in model order, and that is the
    // order they appear in the generated class.
    for (SdkParameter header : headers) {
      addParameterField(authenticationStrategy, connectionProviderClassBuilder, header);
    }

    for (SdkParameter queryParam : queryParameters) {
      addParameterField(authenticationStrategy, connectionProviderClassBuilder, queryParam);
    }

    if (shouldTestConnectivity()) {
      addValidateConnectionMethod(connectionProviderClassBuilder);
    }

    writeClassToFile(connectionProviderClassBuilder.build(), getPackage());
  }

  private FieldSpec generateBaseUriField() {
    FieldSpec.Builder baseUriFieldSpec = FieldSpec.builder(String.class, BASE_URI_FIELD, PROTECTED)
        .addAnnotation(getDisplayNameAnnotation("Base Uri"))
        .addAnnotation(getSummaryAnnotation(connectorModel.getBaseUri().getType().getDescription()))
        // The javadoc for a super class baseUri field is copied when the class implementing it
        // does not provide it's own implementation.
        .addJavadoc(CodeBlock.builder().add(JAVA_DOC_BASE_URI).build());
    // A parameterized base URI becomes a user-facing @Url parameter. It gets an @Optional default
    // only when the model also carries a non-blank URI; otherwise the parameter is required.
    if (connectorModel.getBaseUri().isParameterizedBaseUri()) {
      baseUriFieldSpec
          .addAnnotation(org.mule.runtime.extension.api.annotation.param.Parameter.class)
          .addAnnotation(Url.class);
      if (StringUtils.isNotBlank(connectorModel.getBaseUri().getUri())) {
        baseUriFieldSpec.addAnnotation(buildBaseUriOptionalAnnotation(connectorModel.getBaseUri()));
      }
    } else {
      // A non-parameterized base URI is baked into the generated class as a string literal
      // initializer. The field then carries no @Parameter, so users cannot configure it.
      baseUriFieldSpec.initializer("\"" + connectorModel.getBaseUri().getUri() + "\"");
    }
    return baseUriFieldSpec.build();
  }

  private AnnotationSpec buildBaseUriOptionalAnnotation(BaseUri baseUri) {
    // $S makes JavaPoet emit the URI as an escaped string literal, so the default value compiles
    // as a String member.
    return AnnotationSpec.builder(Optional.class)
        .addMember(DEFAULT_VALUE_MEMBER, "$S", connectorModel.getBaseUri().getUri())
        .build();
  }

  private void addTls(TypeSpec.Builder connectionProviderClassBuilder) {
    // The TLS property is only added to support HTTPS.
    if (connectorModel.supportsHTTPS()) {
      FieldSpec tlsField = generateTlsField();
      CodeBlock.Builder tlsJavaDocBuilder = CodeBlock.builder();
      // For the JavaDoc, we must check if the connector also supports HTTP or not
      if (connectorModel.supportsHTTP()) {
        tlsJavaDocBuilder
            .add("\n{@link $L} that configures TLS and allows to switch between HTTP and HTTPS protocols.\n\n",
                TlsParameterGroup.class.getSimpleName());
      } else {
        tlsJavaDocBuilder.add("\n{@link $L} that configures TLS for this connection.\n\n",
            TlsParameterGroup.class.getSimpleName());
      }
      tlsJavaDocBuilder.add("@return an optional {@link $L}", TlsParameterGroup.class.getSimpleName()).build();
      connectionProviderClassBuilder.addField(tlsField)
          .addMethod(generateOptionalGetter(tlsField, TlsParameterGroup.class, LOWER_CAMEL)
              .addAnnotation(Override.class)
              .addJavadoc(tlsJavaDocBuilder.build())
              .build());
    }
  }

  private FieldSpec generateTlsField() {
    // A connector that also supports HTTP gets the optional TLS group, so TLS can be left out to
    // use plain HTTP. An HTTPS-only connector gets the mandatory group.
    Class<?> tlsClass =
        connectorModel.supportsHTTP() ? OptionalTlsParameterGroup.class : MandatoryTlsParameterGroup.class;

    return FieldSpec.builder(tlsClass, TLS_CONFIG_FIELD, PROTECTED)
        .addJavadoc(CodeBlock.builder()
            .add("{@link $L} references to a TLS config element. This will enable HTTPS for this config.\n",
                tlsClass.getSimpleName())
            .build())
        .addAnnotation(AnnotationSpec.builder(ParameterGroup.class)
            .addMember("name", "$S", "tls")
            .build())
        .build();
  }

  /**
   * For REST Connectors having headers/query params that should be sent along with every request (aka API Key), override
   * createConnection method so these params are taken into consideration to build the {@link RestConnection} so they are
   * correctly added to the REST client upon creation of the {@link RestConnection}. <p>
   * <i> If a header/query param is defined but no value is configured for the param, it should not be added to the
   * request or validation.</i>
   *
   * @param authenticationStrategy          the security scheme being rendered
   * @param connectionProviderClassBuilder  the connection provider class to add the headers/query params to
   */
  private void addCreateConnectionOverrideMethod(SdkAuthenticationStrategy authenticationStrategy,
                                                 TypeSpec.Builder connectionProviderClassBuilder) {
    // queryParams and headers are added to the createConnection method only when the strategy allows overriding it
    if ((!headers.isEmpty() || !queryParameters.isEmpty()) && authenticationStrategy.canOverrideCreateConnectionMethod()) {
      MethodSpec createConnectionMethod = MethodSpec.methodBuilder(CREATE_CONNECTION_METHOD_NAME)
          .returns(TypeName.get(RestConnection.class))
          .addModifiers(PROTECTED)
          .addAnnotation(Override.class)
          .addParameter(HttpClient.class, CREATE_CONNECTION_HTTP_CLIENT_PARAMETER_NAME)
          .addParameter(HttpAuthentication.class, CREATE_CONNECTION_AUTHENTICATION_PARAMETER_NAME)
          .addParameter(getStringMultiMapTypeName(), CREATE_CONNECTION_QUERY_PARAMS_PARAMETER_NAME)
          .addParameter(getStringMultiMapTypeName(), CREATE_CONNECTION_HEADERS_PARAMETER_NAME)
          .addCode(generateCreateConnectionMethodBody()).build();
      connectionProviderClassBuilder.addMethod(createConnectionMethod);
    }
  }

  private TypeName getStringMultiMapTypeName() {
    return ParameterizedTypeName.get(MultiMap.class, String.class, String.class);
  }

  /**
   * Method body generator for the overridden createConnection method. The body will fill a StringMultiMap with all relevant
   * queryParameters/headers and pass them to the super's createConnection method.
   *
   * @return the generated method body
   */
  private CodeBlock generateCreateConnectionMethodBody() {
    CodeBlock.Builder methodBody = CodeBlock.builder();
    // Query params are filled before headers. Each group emits code only if it is non-empty, and
    // the possibly newly created maps are what super.createConnection receives.
    addCustomParameters(methodBody, queryParameters, CREATE_CONNECTION_QUERY_PARAMS_PARAMETER_NAME);
    addCustomParameters(methodBody, headers, CREATE_CONNECTION_HEADERS_PARAMETER_NAME);
    methodBody.addStatement("return super.createConnection($L, $L, $L, $L)", CREATE_CONNECTION_HTTP_CLIENT_PARAMETER_NAME,
                            CREATE_CONNECTION_AUTHENTICATION_PARAMETER_NAME, CREATE_CONNECTION_QUERY_PARAMS_PARAMETER_NAME,
                            CREATE_CONNECTION_HEADERS_PARAMETER_NAME);
    return methodBody.build();
  }

  /**
   * Generates the code that will be added to the body of the overridden createConnection method for headers and query param
   *
   * @param methodBody the method body being built
   * @param parameters the parameters being rendered
   * @param parametersParameterName method parameter name
   */
  private void addCustomParameters(CodeBlock.Builder methodBody, List<SdkParameter> parameters,
                                   String parametersParameterName) {
    if (!parameters.isEmpty()) {
      // The generated method reassigns its own parameter when the caller passes null, so the put
      // calls below always have a map. The guard is emitted only when this group has parameters.
      methodBody.beginControlFlow("if($L == null)", parametersParameterName)
          .addStatement("$L = new $T.StringMultiMap()", parametersParameterName, MultiMap.class)
          .endControlFlow();

      for (SdkParameter header : parameters) {
        // Parameters whose configured value is blank are not added, so an unset header or query
        // param is never sent.
        methodBody.beginControlFlow("if($T.isNotBlank($L))", RestSdkUtils.class, header.getJavaName())
            .addStatement("$L.put($S, $L)", parametersParameterName, header.getExternalName(), header.getJavaName())
            .endControlFlow();
      }
    }
  }

  /**
   * Adds the proxy config field and its getter.
   */
  private void addHttpProxyConfig(TypeSpec.Builder connectionProviderClassBuilder, TypeName proxyConfigTypeName) {
    FieldSpec fieldSpec = generateHttpProxyConfigField(proxyConfigTypeName);
    connectionProviderClassBuilder.addField(fieldSpec);

    // The getter is declared to return ProxyConfig, whatever the field's concrete type, so it
    // matches the overridden base class signature.
    MethodSpec getProxyConfigMethod = generateGetter(fieldSpec, LOWER_CAMEL, PROTECTED)
        .returns(ProxyConfig.class)
        .addAnnotation(Override.class)
        .build();
    connectionProviderClassBuilder.addMethod(getProxyConfigMethod);
  }

  private FieldSpec generateHttpProxyConfigField(TypeName proxyConfigTypeName) {
    FieldSpec.Builder proxyConfigSpec = FieldSpec.builder(proxyConfigTypeName, PROXY_CONFIG_FIELD, PROTECTED)
        .addAnnotation(org.mule.runtime.extension.api.annotation.param.Parameter.class)
        .addAnnotation(Optional.class)
        .addAnnotation(AnnotationSpec.builder(Expression.class)
            .addMember("value", "$T.$L", ExpressionSupport.class, ExpressionSupport.NOT_SUPPORTED)
            .build())
        .addAnnotation(getSummaryAnnotation("Reusable configuration element for outbound connections through a proxy"))
        .addAnnotation(AnnotationSpec.builder(Placement.class).addMember("tab", "$S", "Proxy").build())
        .addJavadoc(CodeBlock.builder()
            .add("Reusable configuration element for outbound connections through a proxy. \n" +
                "A proxy element must define a host name and a port attributes, and optionally can define a username and a password.")
            .build());
    return proxyConfigSpec.build();
  }

  /**
   * Generates logic, doc and annotations for a {@link SdkParameter} present on the {@link ConnectorSecurityScheme},
   * delegating in the {@link SdkAuthenticationStrategy} to properly build the parameter field spec.
   * <p>
   *
   * @param authenticationStrategy the {@link SdkAuthenticationStrategy} being rendered
   * @param connectionProviderClassBuilder the {@link TypeSpec.Builder} building the Connection Provider
   * @param parameter the {@link SdkParameter} being rendered
   */
  private void addParameterField(SdkAuthenticationStrategy authenticationStrategy,
                                 TypeSpec.Builder connectionProviderClassBuilder, SdkParameter parameter) {
    // The strategy decides the field's type and annotations; this layer only adds the PROTECTED
    // modifier and the javadoc.
    FieldSpec.Builder fieldBuilder = authenticationStrategy.getParameterField(parameter);
    fieldBuilder.addModifiers(PROTECTED)
        .addJavadoc(generateSdkParameterJavaDoc(parameter));

    connectionProviderClassBuilder.addField(fieldBuilder.build());
  }

  /**
   * Generates a {@link SdkParameter}'s {@link CodeBlock} for it's javadoc. If the {@link Parameter} does not have a
   * description, it fallbacks to it's display name.
   * <p>
   *
   * @param sdkParameter the {@link SdkParameter} being rendered
   * @return a {@link CodeBlock} with it's javadoc
   */
  private CodeBlock generateSdkParameterJavaDoc(SdkParameter sdkParameter) {
    // defaultIfEmpty falls back to the display name only for a null or empty description; a
    // whitespace-only description is kept.
    return CodeBlock
        .builder()
        .add(
            "$L\n",
            StringUtils.defaultIfEmpty(sdkParameter.getDescription(),
                sdkParameter.getDisplayName())
        ).build();
  }

  /**
   * Checks the presence of the connector testConnectionConfig to see if the connector should test connectivity or not.
   *
   * @return a boolean indicating if the connector should test connectivity or not.
   */
  private boolean shouldTestConnectivity() {
    // Without a test connection config, no validate override is generated and no
    // ExpressionLanguage field is injected.
    return securityScheme.getTestConnectionConfig() != null;
  }

  /**
   * Generates a {@code validate} method override to allow connection testing.
   * <p>
   * Also adds the necessary dependencies for the testing {@link ConnectionValidationSettings} i.e. an
   * {@link ExpressionLanguage}.
   *
   * @param connectionProviderClassBuilder the {@link TypeSpec.Builder} being updated
   */
  private void addValidateConnectionMethod(TypeSpec.Builder connectionProviderClassBuilder) {
    //ExpressionLanguage field spec
    FieldSpec expressionLanguageField = FieldSpec
        .builder(ExpressionLanguage.class, EXPRESSION_LANGUAGE_FIELD, PROTECTED)
        .addAnnotation(
            AnnotationSpec.builder(Inject.class)
                .build()
        )
        .build();

    // This field exists only alongside validate, because the generated settings builder takes it
    // as an argument.
    connectionProviderClassBuilder.addField(expressionLanguageField);

    //Validate method spec
    MethodSpec validateConnectionMethod = MethodSpec.methodBuilder(VALIDATE_CONNECTION_METHOD_NAME)
        .returns(TypeName.get(ConnectionValidationResult.class))
        .addModifiers(PUBLIC)
        .addAnnotation(Override.class)
        .addParameter(RestConnection.class, VALIDATE_CONNECTION_CONNECTION_PARAMETER_NAME)
        .addCode(generateValidateConnectionMethodBody())
        .build();

    connectionProviderClassBuilder.addMethod(validateConnectionMethod);
  }

  /**
   * Generates the body for the connection validation method from the {@link TestConnectionConfig} model object. The
   * generated code builds a {@link ConnectionValidationSettings} at runtime and validates the connection with it.
   *
   * @return a {@link CodeBlock} with the settings and validation method's body.
   */
  private CodeBlock generateValidateConnectionMethodBody() {
    CodeBlock.Builder methodBody = CodeBlock.builder();

    TestConnectionConfig testConnectionConfig = securityScheme.getTestConnectionConfig();
    final String path = testConnectionConfig.getPath();
    final String method = testConnectionConfig.getMethod() != null ? testConnectionConfig.getMethod().name() : null;
    final Set<String> validStatusCodes =
        testConnectionConfig.getStatusCodeValidationConfig() != null ? testConnectionConfig.getStatusCodeValidationConfig()
            .getValidStatusCodes() : Collections.emptySet();

    //Start settings builder
    methodBody.add("$1T $2L = $1T.builder($3S, $4L)", ConnectionValidationSettings.class,
                   VALIDATE_CONNECTION_SETTINGS_VAR_NAME,
                   path,
                   EXPRESSION_LANGUAGE_FIELD);

    //HTTP Method (if any)
    if (StringUtils.isNotBlank(method)) {
      // The method name comes from an enum's name(), so it is emitted as a constant reference on
      // HttpConstants.Method. A null method emits nothing.
      methodBody.add(".httpMethod($T.$L)", HttpConstants.Method.class, method);
    }

    // An empty set, including the case with no status code config, emits no validStatusCodes call
    // and leaves the builder's own default in place.
    if (!validStatusCodes.isEmpty()) {
      StringJoiner validStatusCodesJoiner = new StringJoiner(", ");
      validStatusCodes.forEach(validStatusCodesJoiner::add);

      // The codes are joined with $L, so they are emitted unquoted as source arguments: the set
      // {"200", "201"} becomes .validStatusCodes(200, 201). Their order follows the set's
      // iteration order.
      methodBody.add(".validStatusCodes($L)", validStatusCodesJoiner);
    }

    // The error template is only reachable through the status code config, so both must be
    // non-null before the call is emitted.
    if (testConnectionConfig.getStatusCodeValidationConfig() != null
        && testConnectionConfig.getStatusCodeValidationConfig().getErrorTemplateExpression() != null) {
      methodBody.add(".statusCodeValidationErrorTemplateExpression($S)",
                     testConnectionConfig.getStatusCodeValidationConfig().getErrorTemplateExpression());
    }

    //Response validations
    for (TestConnectionValidationConfig validationConfig : testConnectionConfig.getValidations()) {
      // Validations with a blank expression are dropped. A blank error template selects the
      // one-argument addValidation overload.
      if (StringUtils.isNotBlank(validationConfig.getValidationExpression())) {
        if (StringUtils.isNotBlank(validationConfig.getErrorTemplateExpression())) {
          methodBody.add(".addValidation($S, $S)",
                         validationConfig.getValidationExpression(),
                         validationConfig.getErrorTemplateExpression());
        } else {
          methodBody.add(".addValidation($S)",
                         validationConfig.getValidationExpression());
        }
      }
    }

    if (testConnectionConfig.getMediaType() != null) {
      // The media type is emitted as its string form and parsed again at runtime by
      // MediaType.parse.
      methodBody.add(".responseMediaType($T.parse($S))", MediaType.class, testConnectionConfig.getMediaType().toString());
    }
    //End settings builder
    methodBody.add(".build();");

    //return validate(restConnection, settings)
    methodBody.addStatement("return $L($L, $L)", VALIDATE_CONNECTION_METHOD_NAME, VALIDATE_CONNECTION_CONNECTION_PARAMETER_NAME,
                            VALIDATE_CONNECTION_SETTINGS_VAR_NAME);

    return methodBody.build();
  }
}
