/*
 * Generates, from one connector operation model, the Java source of a runtime operation class,
 * using JavaPoet. The constructor builds helper generators for the path, query and header
 * parameters, the request content, the output metadata resolver, the sample data provider and an
 * operation test. applyTemplates runs every helper first and then writes the operation class.
 * generateOperationMethod assembles the method's signature, Javadoc and annotations, while
 * subclasses supply the body, usually starting from generateCommonOperationMethodBody. The three
 * parameter lists built in the constructor drive the signature, the body and getSdkParameter, and
 * the protected requires hooks let subclasses drop the connection, callback or media type.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

import com.google.common.base.CaseFormat;
import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.internal.RestConstants;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.internal.util.JavaUtils;
import com.squareup.javapoet.AnnotationSpec;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.io.InputStream;
import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.lang.model.element.Modifier;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.sdk.api.annotation.data.sample.SampleData;

/**
 * Generates runtime (SDK) Java class for generating an Operation class that corresponds to a {@link ConnectorOperation}
 */
public abstract class AbstractSdkOperation extends JavaTemplateEntity {

  public static final String PARAM_DOC_NAME_DESCRIPTION = "@param $L $L\n";

  /**
   * Header names written into the generated addHeader calls, for the request body media type and
   * for the expected response media type.
   */
  public static final String CONTENT_TYPE_HEADER_NAME = "content-type";
  public static final String ACCEPT_HEADER_NAME = "accept";
  /**
   * Request builder method names. generateRequestBuilderParameterCodeBlock picks the plural form
   * for array-typed parameters and the singular form for all others.
   */
  public static final String ADD_QUERY_PARAM_METHOD_NAME = "addQueryParam";
  public static final String ADD_HEADER_METHOD_NAME = "addHeader";
  public static final String ADD_MULTIPLE_QUERY_PARAM_METHOD_NAME = "addQueryParams";
  public static final String ADD_MULTIPLE_HEADER_METHOD_NAME = "addHeaders";

  private static final String REQUEST_PARAMETERS_GROUP_NAME = "REQUEST_PARAMETERS_GROUP_NAME";
  private static final String CONNECTOR_OVERRIDES = "CONNECTOR_OVERRIDES";
  /**
   * Name of the generated static field that holds the query parameter array format; the generated
   * request chain refers to it in setQueryParamFormat.
   */
  private static final String QUERY_PARAM_FORMAT_FIELD = "QUERY_PARAM_FORMAT";

  private final ConnectorOperation operation;
  /**
   * Built once in the constructor, in the model's order. That order fixes the order of the
   * generated method parameters and of the builder calls.
   */
  protected final List<SdkParameter> allPathParameters;
  protected final List<SdkParameter> allQueryParameters;
  protected final List<SdkParameter> allHeaders;
  /**
   * Null when the operation has no input metadata. Every use is guarded by a null check.
   */
  protected final SdkContent content;

  /**
   * Both are null when the operation has no output metadata or has sample data turned off,
   * respectively.
   */
  protected final SdkOutputMetadataResolver outputMetadataResolver;
  protected final SdkSampleDataProvider sampleDataProvider;

  private final SdkMtfOperationTest sdkMtfOperationTest;

  /**
   * Fields are assigned in order, and this is passed to SdkParameter and SdkSampleDataProvider
   * while construction is still running. Those helpers therefore see only the fields assigned
   * before their own call, and the sample data provider comes last.
   */
  public AbstractSdkOperation(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                              ConnectorOperation operation, RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, runConfiguration);
    this.operation = operation;

    this.allPathParameters = buildSdkParameters(outputDir, connectorModel, sdkConnector, operation.getUriParameters());
    this.allQueryParameters = buildSdkParameters(outputDir, connectorModel, sdkConnector, operation.getQueryParameters());
    this.allHeaders = buildSdkParameters(outputDir, connectorModel, sdkConnector, operation.getHeaders());

    this.content = buildContent(outputDir, connectorModel, sdkConnector, operation);
    this.outputMetadataResolver = buildOutputMetadataResolver(sdkConnector);

    this.sdkMtfOperationTest = new SdkMtfOperationTest(operation, outputDir);
    this.sampleDataProvider = buildSdkDataProvider(operation);
  }

  /**
   * Returns null unless the operation enables sample data. generateOperationMethod checks the same
   * flag before using the provider, so that use never meets null.
   */
  private SdkSampleDataProvider buildSdkDataProvider(ConnectorOperation operation) throws TemplatingException {
    if (operation.getSampleData()) {
      return new SdkSampleDataProvider(outputDir, connectorModel, this,
          operation, runConfiguration);
    } else {
      return null;
    }
  }

  /**
   * Used for the URI, query and header lists alike. Each SdkParameter receives the operation class
   * name and this operation, and an empty input list gives an empty, mutable list.
   */
  private List<SdkParameter> buildSdkParameters(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                                List<Parameter> uriParameters)
      throws TemplatingException {
    List<SdkParameter> list = new ArrayList<>();
    for (Parameter parameter : uriParameters) {
      list.add(new SdkParameter(outputDir, connectorModel, sdkConnector, getJavaClassName(), parameter, this,
          runConfiguration));
    }
    return list;
  }

  /**
   * Returns null without output metadata. Paginated operations get the paging resolver subclass;
   * others get the plain resolver with an empty string as its extra argument.
   */
  private SdkOutputMetadataResolver buildOutputMetadataResolver(SdkConnector sdkConnector)
      throws TemplatingException {
    if (this.operation.getOutputMetadata() == null) {
      return null;
    }
    SdkOutputMetadataResolver sdkOutputMetadataResolver;
    if (this.operation.hasPagination()) {
      sdkOutputMetadataResolver = new SdkPagingMetadataResolver(outputDir, connectorModel,
          sdkConnector, this.operation, this.operation.getOutputMetadata(), runConfiguration);
    } else {
      sdkOutputMetadataResolver = new SdkOutputMetadataResolver(outputDir, connectorModel,
          sdkConnector, this.operation, this.operation.getOutputMetadata(), "", runConfiguration);
    }
    return sdkOutputMetadataResolver;
  }

  /**
   * Protected so subclasses can supply different content. The default is null when there is no
   * input metadata.
   */
  protected SdkContent buildContent(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                    ConnectorOperation operation)
      throws TemplatingException {
    return operation.getInputMetadata() != null
        ? new SdkContent(outputDir, connectorModel, sdkConnector, operation, runConfiguration) : null;
  }

  public String getJavaClassName() {
    return JavaUtils.getJavaUpperCamelNameFromXml(operation.getInternalName()) + "Operation";
  }

  private String getJavaMethodName() {
    return JavaUtils.getJavaLowerCamelNameFromXml(operation.getInternalName());
  }

  /**
   * For example, a base package "com.example" gives "com.example.internal.operation".
   */
  public String getPackage() {
    return connectorModel.getBasePackage() + ".internal.operation";
  }

  /**
   * Helper generators run first, and the optional ones only when present. The operation class is
   * written last; it refers to the class names that the content, resolver and sample data provider
   * generate.
   */
  @Override
  public void applyTemplates() throws TemplatingException {
    if (content != null) {
      content.applyTemplates();
    }
    if (outputMetadataResolver != null) {
      outputMetadataResolver.applyTemplates();
    }
    for (SdkParameter sdkParameter : allPathParameters) {
      sdkParameter.applyTemplates();
    }
    for (SdkParameter sdkParameter : allQueryParameters) {
      sdkParameter.applyTemplates();
    }
    for (SdkParameter sdkParameter : allHeaders) {
      sdkParameter.applyTemplates();
    }
    sdkMtfOperationTest.applyTemplates();
    if (sampleDataProvider != null) {
      sampleDataProvider.applyTemplates();
    }
    generateOperationClass();
  }

  /**
   * The class extends BaseRestOperation and holds the single operation method. It also gets an
   * optional expression language field, one Pattern field per path parameter and always the query
   * format field.
   */
  protected void generateOperationClass() throws TemplatingException {
    TypeSpec.Builder operationClassBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(BaseRestOperation.class)
        .addMethod(generateOperationMethod());

    FieldSpec expressionLanguage = generateExpressionLanguageField();
    // Subclasses may return null here, in which case no field is added.
    if (expressionLanguage != null) {
      operationClassBuilder.addField(expressionLanguage);
    }

    for (SdkParameter pathParam : allPathParameters) {
      operationClassBuilder.addField(generatePathParamPatternField(pathParam));
    }

    operationClassBuilder.addField(generateQueryParamFormatField());

    JavaFile.Builder javaFileBuilder = JavaFile.builder(getPackage(), operationClassBuilder.build())
        .skipJavaLangImports(true)
        .addStaticImport(RestConstants.class, REQUEST_PARAMETERS_GROUP_NAME, CONNECTOR_OVERRIDES);

    // The Pattern field initializers call a bare compile(...), so the static import is needed only
    // when at least one path parameter exists.
    if (!allPathParameters.isEmpty()) {
      javaFileBuilder.addStaticImport(Pattern.class, "compile");
    }

    writeJavaFile(javaFileBuilder.build());
  }

  /**
   * Emits a private static final field initialized to the enum constant named by the operation's
   * query array format, for example QueryParamFormat.<NAME>.
   */
  private FieldSpec generateQueryParamFormatField() {
    return FieldSpec.builder(RestRequestBuilder.QueryParamFormat.class, QUERY_PARAM_FORMAT_FIELD,
        Modifier.PRIVATE, Modifier.FINAL, Modifier.STATIC)
        .initializer("$T.$L", RestRequestBuilder.QueryParamFormat.class, operation.getQueryParamArrayFormat().name())
        .build();
  }

  /**
   * The emitted source reads compile("\\{name}"). At runtime that is the regex \{name}, which
   * matches the literal placeholder; for external name "id" it matches "{id}" in the request path.
   */
  private FieldSpec generatePathParamPatternField(SdkParameter pathParam) {
    return FieldSpec.builder(Pattern.class, getPathParamPatternFieldName(pathParam),
        Modifier.PRIVATE, Modifier.FINAL, Modifier.STATIC)
        .initializer("compile(\"\\\\{$L}\")", pathParam.getExternalName())
        .build();
  }

  /**
   * Converts the lower camel Java name to upper underscore, for example "userId" becomes
   * "USER_ID_PATTERN". The body generator uses the same method, so field and usage names always
   * agree.
   */
  private String getPathParamPatternFieldName(SdkParameter pathParam) {
    return CaseFormat.LOWER_CAMEL.to(CaseFormat.UPPER_UNDERSCORE, pathParam.getJavaName()) + "_PATTERN";
  }

  /**
   * Uses the abbreviated description. It is applied only when the description is not blank.
   */
  private AnnotationSpec generateDescriptionAnnotation() {
    return AnnotationSpec.builder(Summary.class)
        .addMember("value", "$S", JavaUtils.abbreviateText(operation.getDescription()))
        .build();
  }

  public MethodSpec generateOperationMethod() {
    // The Javadoc opens with the description, or the display name when the description is empty,
    // followed by the HTTP method in upper case and the endpoint path.
    CodeBlock.Builder javaDoc = CodeBlock.builder()
        .add("\n$L\n",
            StringUtils.defaultIfEmpty(operation.getDescription(), operation.getDisplayName()))
        .add("\nThis operation makes an HTTP $L request to the $L endpoint",
            operation.getHttpMethod().toUpperCase(), operation.getPath())
        .add("\n");

    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(getJavaMethodName())
        .addModifiers(Modifier.PUBLIC);

    //Parameters

    //Config is required on all operations
    ParameterSpec configParameter = generateConfigParameter();
    javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, configParameter.name, "the configuration to use");

    methodBuilder.addParameter(configParameter);

    if (requiresConnectionParameter()) {
      ParameterSpec connectionParameter = generateConnectionParameter();
      javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, connectionParameter.name, "the connection to use");
      methodBuilder.addParameter(connectionParameter);
    }

    for (SdkParameter sdkParam : allPathParameters) {
      ParameterSpec parameterSpec = sdkParam.generateParameterParameter().build();
      methodBuilder.addParameter(parameterSpec);
      javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name,
          StringUtils.defaultIfEmpty(sdkParam.getDescription(), sdkParam.getDisplayName()));
    }
    for (SdkParameter sdkParam : allQueryParameters) {
      // Query parameters that the operation's pagination already declares are left out here and
      // again in the generated body, so the signature and the builder calls stay in step.
      if (!isQueryParamDefinedInPagination(sdkParam.getExternalName())) {
        ParameterSpec parameterSpec = sdkParam.generateParameterParameter().build();
        methodBuilder.addParameter(parameterSpec);
        javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name,
            StringUtils.defaultIfEmpty(sdkParam.getDescription(), sdkParam.getDisplayName()));
      }
    }

    for (SdkParameter sdkParam : allHeaders) {
      ParameterSpec parameterSpec = sdkParam.generateParameterParameter().build();
      methodBuilder.addParameter(parameterSpec);
      javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name,
          StringUtils.defaultIfEmpty(sdkParam.getDescription(), sdkParam.getDisplayName()));
    }

    ParameterSpec initialPagingParameter = generateInitialPagingParameter();
    if (initialPagingParameter != null) {
      methodBuilder.addParameter(initialPagingParameter);
      // The description comes from the first annotation with a "value" member. Its literal form
      // keeps the quotes, so every double quote is removed: a value written as "Page size" ends up
      // as Page size.
      Optional<AnnotationSpec> summary = initialPagingParameter.annotations.stream().filter(
          x -> x.members.containsKey("value")).findFirst();
      if (summary.isPresent()) {
        javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, initialPagingParameter.name,
            summary.get().members.get("value").get(0).toString().replaceAll("\"", ""));
      }
    }
    // Subclasses may override addContentParameters; by default the content parameter is added only
    // when content exists.
    addContentParameters(javaDoc, methodBuilder);

    ParameterSpec parameterSpec = generateRequestParametersParameter();
    methodBuilder.addParameter(parameterSpec);
    // The cast holds because the parameter type is built from a Class, so the Javadoc names either
    // EntityRequestParameters or NonEntityRequestParameters.
    javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name,
        "the {@link " + ((ClassName) parameterSpec.type).simpleName() + "}");

    ParameterSpec configurationOverridesParameter = generateConfigurationOverridesParameter();
    methodBuilder.addParameter(configurationOverridesParameter);
    javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, configurationOverridesParameter.name, "the {@link ConfigurationOverrides}");

    ParameterSpec streamingHelperParameter = generateStreamingHelperParameter();
    methodBuilder.addParameter(streamingHelperParameter);
    javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, streamingHelperParameter.name, "the {@link StreamingHelper}");
    if (requiresCallbackParameter()) {
      ParameterSpec completionCallbackParameter = generateCompletionCallbackParameter();
      methodBuilder.addParameter(completionCallbackParameter);
      javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, completionCallbackParameter.name,
          "the operation's {@link CompletionCallback}");
    }

    //Annotations
    methodBuilder.addAnnotation(generateThrowsAnnotation());
    methodBuilder.addAnnotation(generateDisplayNameAnnotation());
    // The summary annotation is added only for a non-blank description, while the display name
    // annotation is always added.
    if (StringUtils.isNotBlank(operation.getDescription())) {
      methodBuilder.addAnnotation(generateDescriptionAnnotation());
    }

    // Guarded by the same flag that made buildSdkDataProvider create the provider, so
    // sampleDataProvider is non-null here.
    if (operation.getSampleData()) {
      methodBuilder.addAnnotation(generateSampleDataAnnotation());
    }

    // Subclasses can turn off the media type annotation through this hook.
    if (requiresMediaTypeAnnotation()) {
      if (operation.getOutputMetadata() != null && operation.getOutputMetadata().getMediaType() != null) {
        // Use the media type declared by the operation's output metadata
        methodBuilder.addAnnotation(generateMediaTypeAnnotation());
      } else {
        // Without output metadata, fall back to a default media type chosen by HTTP method
        methodBuilder.addAnnotation(generateDefaultMediaTypeAnnotation());
      }
    }
    // The output resolver annotation needs a resolver that exists and also reports that it needs
    // an annotation.
    if (outputMetadataResolver != null && outputMetadataResolver.getRequiresMetadataResolver()) {
      methodBuilder.addAnnotation(getOutputResolverAnnotation());
    }

    methodBuilder.addCode(generateOperationMethodBody());

    // The Javadoc is attached only after every parameter has added its @param line.
    methodBuilder.addJavadoc(javaDoc.build());

    // When a subclass returns null, no return type is set and JavaPoet leaves the method void.
    TypeName returnType = generateMethodReturn();
    if (returnType != null) {
      methodBuilder.returns(returnType);
    }
    return methodBuilder.build();
  }

  /**
   * Points at the resolver class written by outputMetadataResolver's own templates, by its package
   * and class name.
   */
  private AnnotationSpec getOutputResolverAnnotation() {
    return AnnotationSpec.builder(OutputResolver.class)
        .addMember("output", "$T.class",
            ClassName.get(outputMetadataResolver.getPackage(), outputMetadataResolver.getClassName()))
        .build();
  }

  protected void addContentParameters(CodeBlock.Builder javaDoc, MethodSpec.Builder methodBuilder) {
    if (content != null) {
      ParameterSpec parameterSpec = content.generateContentParameter();
      methodBuilder.addParameter(parameterSpec);
      javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name, "the content to use");
    }
  }

  /**
   * Resolves the operation's pagination reference through the connector model. When no pagination
   * is found, the result is false, so every query parameter is kept.
   */
  private boolean isQueryParamDefinedInPagination(String paramName) {
    Pagination pagination = this.connectorModel.getPagination(this.operation.getPagination());
    if (pagination != null) {
      return pagination.containsParameterExternalName(paramName);
    }
    return false;
  }

  public abstract TypeName generateMethodReturn();

  /**
   * May return null; generateOperationClass then adds no field.
   */
  public abstract FieldSpec generateExpressionLanguageField();

  /**
   * May return null; generateOperationMethod then adds no paging parameter.
   */
  public abstract ParameterSpec generateInitialPagingParameter();

  public abstract CodeBlock generateOperationMethodBody();

  private AnnotationSpec generateDisplayNameAnnotation() {
    return AnnotationSpec.builder(DisplayName.class)
        .addMember("value", "$S", operation.getDisplayName())
        .build();
  }

  /**
   * The generated code refers to the variables connection, parameters and overrides and to the
   * path parameter variables. These names match the method parameters built in this class, so
   * renaming either side breaks the generated code.
   */
  public CodeBlock.Builder generateCommonOperationMethodBody() {
    CodeBlock.Builder methodBody = CodeBlock.builder();

    methodBody.addStatement("$T requestPath = $S", String.class, operation.getPath());

    for (SdkParameter pathParam : allPathParameters) {
      // For an array path parameter with values a and b, "{ids}" becomes "a,b". quoteReplacement
      // keeps $ and backslash characters in values literal, so they are not read as group
      // references.
      if (pathParam.isArrayType()) {
        //for array-type path parameters, we use JDK8 streams and a collector to join them with a comma
        methodBody.addStatement(
            "requestPath = $L.matcher(requestPath).replaceAll($T.quoteReplacement($L.stream().map(v -> $L).collect($T.joining(\",\"))))",
            getPathParamPatternFieldName(pathParam), Matcher.class, pathParam.getJavaName(),
            pathParam.getStringValueGetter("v"), Collectors.class);
      } else {
        methodBody.addStatement(
            "requestPath = $L.matcher(requestPath).replaceAll($T.quoteReplacement($L))",
            getPathParamPatternFieldName(pathParam), Matcher.class, pathParam.getStringValueGetter());
      }
    }

    // By default the generated code uses the connection's base URI. An operation with an
    // alternative base URI, in a model with multiple base URIs, gets the resolved URI embedded as
    // a string literal instead.
    String baseUriString = "connection.getBaseUri()";
    if (StringUtils.isNotBlank(operation.getAlternativeBaseUri()) && connectorModel.getBaseUri().isMultipleBaseUri()) {
      String multipleBaseUri = connectorModel.getBaseUri().getMultipleBaseUriOrDefault(operation.getAlternativeBaseUri());
      baseUriString = "\"" + multipleBaseUri + "\"";
    }

    // Added with add rather than addStatement, so the statement stays open. Every later call
    // chains a builder method onto it, and the closing semicolon is added only at the end.
    methodBody.add("$1T builder = new $1T($2L, requestPath, $3T.$4L, parameters)",
        RestRequestBuilder.class, baseUriString, HttpConstants.Method.class,
        operation.getHttpMethod().toUpperCase(Locale.ROOT));
    methodBody.add(".setQueryParamFormat($L)", QUERY_PARAM_FORMAT_FIELD);
    // The content-type header is emitted only when the input metadata has a media type. For
    // multipart form data a fixed boundary parameter is appended to that media type.
    if (operation.getInputMetadata() != null && operation.getInputMetadata().getMediaType() != null) {
      String mediaType = operation.getInputMetadata().getMediaType().toString();
      if (operation.getInputMetadata().getMediaType().equals(MediaType.MULTIPART_FORM_DATA_TYPE)) {
        mediaType = mediaType + "; boundary=__rc2_34b212";
      }
      methodBody.add(".$L($S, $S)", ADD_HEADER_METHOD_NAME, CONTENT_TYPE_HEADER_NAME, mediaType);
    }
    // The accept header mirrors the output metadata media type, when there is one.
    if (operation.getOutputMetadata() != null && operation.getOutputMetadata().getMediaType() != null) {
      methodBody.add(".$L($S, $S)", ADD_HEADER_METHOD_NAME, ACCEPT_HEADER_NAME,
          operation.getOutputMetadata().getMediaType().toString());
    }
    for (SdkParameter queryParam : allQueryParameters) {
      if (!isQueryParamDefinedInPagination(queryParam.getExternalName())) {
        methodBody.add(generateRequestBuilderParameterCodeBlock(queryParam,
            ADD_QUERY_PARAM_METHOD_NAME, ADD_MULTIPLE_QUERY_PARAM_METHOD_NAME));
      }
    }
    for (SdkParameter header : allHeaders) {
      methodBody.add(generateRequestBuilderParameterCodeBlock(header,
          ADD_HEADER_METHOD_NAME, ADD_MULTIPLE_HEADER_METHOD_NAME));
    }
    // The body call is chained last, after the headers, and then the single builder statement is
    // closed.
    addSetBodyMethod(methodBody);
    methodBody.add(";"); // End statement

    return methodBody;
  }

  /**
   * Subclasses may replace this; by default the content parameter is passed together with the
   * streaming type taken from the overrides.
   */
  protected void addSetBodyMethod(CodeBlock.Builder methodBody) {
    if (content != null) {
      methodBody.add(".setBody($L, overrides.getStreamingType())", content.getContentParameterJavaName());
    }
  }

  /**
   * For an array header with external name "X-Ids", this emits .addHeaders("X-Ids", <list
   * expression>); a scalar one emits .addHeader("X-Ids", <value>).
   */
  private CodeBlock generateRequestBuilderParameterCodeBlock(SdkParameter parameter, String addSingleValueMethodName,
                                                             String addMultipleValueMethodName) {
    CodeBlock.Builder builder = CodeBlock.builder();

    String methodName = parameter.isArrayType() ? addMultipleValueMethodName : addSingleValueMethodName;
    builder.add(".$L($S, $L)", methodName, parameter.getExternalName(), getParameterValueStatement(parameter));

    return builder.build();
  }

  /**
   * For arrays, null elements are filtered out of the generated list. When the inner getter is
   * just "v", the map step is left out because it would not change the values.
   */
  private CodeBlock getParameterValueStatement(SdkParameter parameter) {
    CodeBlock.Builder builder = CodeBlock.builder();
    if (parameter.isArrayType()) {
      //for array type, use JDK8 stream and map function to get the value of the inner type
      String getter = parameter.getInnerTypeStringValueGetter("v");
      if (getter.equals("v")) {
        builder.add("$L.stream().filter($T::nonNull).collect($T.toList())",
            parameter.getJavaName(), Objects.class, Collectors.class);
      } else {
        builder.add("$L.stream().filter($T::nonNull).map(v -> $L).collect($T.toList())",
            parameter.getJavaName(), Objects.class, getter, Collectors.class);
      }
    } else {
      //use the parameter name as argument
      builder.add("$L", parameter.getStringValueGetter());
    }
    return builder.build();
  }

  private AnnotationSpec generateThrowsAnnotation() {
    return AnnotationSpec.builder(Throws.class)
        .addMember("value", "$T.class", RequestErrorTypeProvider.class)
        .build();
  }

  private AnnotationSpec generateMediaTypeAnnotation() {
    return AnnotationSpec.builder(org.mule.runtime.extension.api.annotation.param.MediaType.class)
        .addMember("value", "$S", operation.getOutputMetadata().getMediaType())
        .build();
  }

  private AnnotationSpec generateSampleDataAnnotation() {
    return AnnotationSpec.builder(SampleData.class)
        .addMember("value", "$T.class",
            ClassName.get(sampleDataProvider.getPackage(), sampleDataProvider.getJavaClassName()))
        .build();
  }

  /**
   * Used when output metadata gives no media type: application/json when
   * operationMethodRequiresBody is true, text/plain otherwise.
   */
  private AnnotationSpec generateDefaultMediaTypeAnnotation() {
    return AnnotationSpec.builder(org.mule.runtime.extension.api.annotation.param.MediaType.class)
        .addMember("value", "$S",
            operationMethodRequiresBody() ? MediaType.APPLICATION_JSON : MediaType.TEXT_PLAIN)
        .build();
  }

  private ParameterSpec generateConfigParameter() {
    return ParameterSpec.builder(RestConfiguration.class, "config", new Modifier[0])
        .addAnnotation(Config.class)
        .build();
  }

  /**
   * The name "connection" must match the connection.getBaseUri() expression used in the generated
   * body.
   */
  private ParameterSpec generateConnectionParameter() {
    return ParameterSpec.builder(RestConnection.class, "connection", new Modifier[0])
        .addAnnotation(Connection.class)
        .build();
  }

  /**
   * The group type depends on input metadata: EntityRequestParameters when the operation has input
   * metadata, NonEntityRequestParameters otherwise. The name "parameters" is passed to the
   * generated builder constructor.
   */
  private ParameterSpec generateRequestParametersParameter() {
    AnnotationSpec parameterGroupAnnotation = AnnotationSpec.builder(ParameterGroup.class)
        .addMember("name", REQUEST_PARAMETERS_GROUP_NAME)
        .build();

    Class<?> requestParameterClass;
    if (operation.getInputMetadata() != null) {
      requestParameterClass = EntityRequestParameters.class;
    } else {
      requestParameterClass = NonEntityRequestParameters.class;
    }

    return ParameterSpec.builder(requestParameterClass, "parameters", new Modifier[0])
        .addAnnotation(parameterGroupAnnotation)
        .build();
  }

  /**
   * The name "overrides" is referenced by the generated setBody call.
   */
  private ParameterSpec generateConfigurationOverridesParameter() {
    AnnotationSpec parameterGroupAnnotation = AnnotationSpec.builder(ParameterGroup.class)
        .addMember("name", CONNECTOR_OVERRIDES)
        .build();
    return ParameterSpec.builder(ConfigurationOverrides.class, "overrides", new Modifier[0])
        .addAnnotation(parameterGroupAnnotation)
        .build();
  }

  private ParameterSpec generateStreamingHelperParameter() {
    return ParameterSpec.builder(StreamingHelper.class, "streamingHelper", new Modifier[0]).build();
  }

  private ParameterSpec generateCompletionCallbackParameter() {
    // Void operations, and operations with neither an output resolver nor a body-carrying HTTP method,
    // interpret the output as a string; all others output the raw stream.
    if (isVoidOperation() || (outputMetadataResolver == null && !operationMethodRequiresBody())) {
      return ParameterSpec
          .builder(ParameterizedTypeName.get(CompletionCallback.class, String.class, HttpResponseAttributes.class),
              "callback", new Modifier[0])
          .build();
    }

    // Reached for non-void operations that have an output resolver or a method for which
    // operationMethodRequiresBody is true.
    return ParameterSpec
        .builder(ParameterizedTypeName.get(CompletionCallback.class, InputStream.class, HttpResponseAttributes.class),
            "callback", new Modifier[0])
        .build();
  }

  /**
   * Case-insensitive; true only for GET, POST, PATCH and OPTIONS. Other methods, such as DELETE or
   * PUT, give false.
   */
  protected boolean operationMethodRequiresBody() {
    return operation.getHttpMethod().equalsIgnoreCase("get") ||
        operation.getHttpMethod().equalsIgnoreCase("post") ||
        operation.getHttpMethod().equalsIgnoreCase("patch") ||
        operation.getHttpMethod().equalsIgnoreCase("options");
  }

  protected boolean isVoidOperation() {
    // A null void flag counts as not void.
    return operation.getVoidOperation() != null && operation.getVoidOperation();
  }

  /**
   * Default hooks keep the connection parameter, the completion callback and the media type
   * annotation; subclasses can override any of them.
   */
  protected boolean requiresConnectionParameter() {
    return true;
  }

  protected boolean requiresCallbackParameter() {
    return true;
  }

  protected boolean requiresMediaTypeAnnotation() {
    return true;
  }

  /**
   * The name match ignores case and the first match wins. A parameter type other than URI, query
   * or header searches an empty list and returns null, as does a name that is not found.
   */
  public SdkParameter getSdkParameter(ParameterType parameterType, String parameterName) {
    List<SdkParameter> parameters = Collections.emptyList();
    if (parameterType.equals(ParameterType.URI)) {
      parameters = allPathParameters;
    } else if (parameterType.equals(ParameterType.QUERY)) {
      parameters = allQueryParameters;
    } else if (parameterType.equals(ParameterType.HEADER)) {
      parameters = allHeaders;
    }

    return parameters.stream()
        .filter(x -> x.getExternalName().equalsIgnoreCase(parameterName))
        .findFirst().orElse(null);
  }
}
