/*
 * Generates, through JavaPoet, the Java source of one connector operation as three chained
 * classes. A public implementation class extends a refinement class meant for user code, which
 * extends an abstract base class built on BaseRestOperation or on the class a subclass returns
 * from getSuperclass. The constructor wraps the operation model's URI, query, header and auxiliary
 * parameters, body fields and content into Sdk helpers once. applyTemplates renders those helpers
 * first and then writes the three layers. The public method calls super, the base method wraps a
 * call to a "...Main" method whose body subclasses supply, and ParametersBuilder keeps every
 * signature and argument list in one order so these calls line up.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.operation;

import com.garletia.connectivity.rest.commons.api.binding.HttpRequestBinding;
import com.garletia.connectivity.rest.commons.api.binding.HttpResponseBinding;
import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.NullOnNotFoundErrorRequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.RequestParameters;
import com.garletia.connectivity.rest.commons.internal.RestConstants;
import com.garletia.connectivity.rest.commons.internal.util.DwUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.StreamUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.body.Body;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.body.Field;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestDataExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.DataWeaveExpressionParser;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.ParameterDataType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata.OverrideResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.AuxiliarParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata.SampleDataDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.metadata.SdkCustomFieldsOutputMetadataResolver;
import com.garletia.connectivity.rest.sdk.templating.sdk.metadata.SdkMetadataResolver;
import com.garletia.connectivity.rest.sdk.templating.sdk.metadata.SdkOutputMetadataResolver;
import com.garletia.connectivity.rest.sdk.templating.sdk.munit.SdkMtfOperationTest;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkAuxiliarParameter;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkContent;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkField;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkPaginationParameter;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverTemplate;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.SdkResolverUtil;
import com.garletia.connectivity.rest.sdk.templating.sdk.sampledata.SdkSampleDataFactory;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.MuleAnnotationsUtils;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.SdkBodyLevelUtils;
import com.garletia.connectivity.rest.sdk.templating.sdk.valueprovider.SdkValueProvidable;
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
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.lang.model.element.Modifier;
import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.extension.api.annotation.Alias;
import org.mule.runtime.extension.api.annotation.Ignore;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.sdk.api.annotation.binding.Binding;
import org.mule.sdk.api.annotation.data.sample.SampleData;

public abstract class AbstractSdkOperation extends JavaTemplateEntity implements SdkValueProvidable {

  public static final String PARAM_DOC_NAME_DESCRIPTION = "@param $L $L\n";
  public static final String CONTENT_TYPE_HEADER_NAME = "content-type";
  public static final String ACCEPT_HEADER_NAME = "accept";
  public static final String ADD_URI_PARAM_METHOD_NAME = "addUriParam";
  public static final String ADD_QUERY_PARAM_METHOD_NAME = "addQueryParam";
  public static final String ADD_HEADER_METHOD_NAME = "addHeader";
  /**
   * Names of static constants in RestConstants; the generated ParameterGroup annotations use them
   * as bare identifiers, which only compile because the implementation file adds a static import
   * for both.
   */
  private static final String REQUEST_PARAMETERS_GROUP_NAME = "REQUEST_PARAMETERS_GROUP_NAME";
  private static final String CONNECTOR_OVERRIDES = "CONNECTOR_OVERRIDES";
  private static final String GET_REQUEST_BODY_DATA_TYPE_METHOD = "getRequestBodyMediaType";
  private static final String GET_RESPONSE_BODY_DATA_TYPE_METHOD = "getResponseBodyMediaType";
  /**
   * Name of the generated static field holding the query array format; generateRestRequestBuilder
   * refers to the field by this name, so the two must stay equal.
   */
  protected static final String QUERY_PARAM_FORMAT_FIELD = "QUERY_PARAM_FORMAT";
  /**
   * Name of the generated static field holding the operation path;
   * generateRestRequestBuilderInitialization passes it by this name as the second argument of the
   * builder call.
   */
  public static final String OPERATION_PATH_FIELD = "OPERATION_PATH";
  /**
   * Suffix that turns the operation method name into the main method name, so a method "getUser"
   * gets a companion "getUserMain".
   */
  private static final String BASE_MAIN_METHOD_NAME = "Main";
  /**
   * Variable and parameter names written into generated code; the builder methods that declare
   * parameters and those that pass arguments both use them, so declarations and references agree.
   */
  protected static final String QUERY_PARAMS_MAP = "queryParams";
  protected static final String URI_PARAMS_MAP = "uriParams";
  protected static final String HEADER_PARAMS_MAP = "headerParams";
  protected static final String PARAMETER_BINDINGS_NAME = "parameterBindings";
  protected static final String CUSTOM_PARAMETER_BINDINGS_NAME = "customParameterBindings";
  protected static final String EXPRESSION_LANGUAGE = "expressionLanguage";
  protected static final String REQUEST_BINDINGS_NAME = "requestBindings";
  /**
   * Argument texts that call getters on the generated request parameters object.
   */
  protected static final String GET_QUERY_PARAMS = "getQueryParams()";
  protected static final String GET_URI_PARAMS = "getUriParams()";
  protected static final String GET_HEADER_PARAMS = "getHeaders()";

  public static final String OPERATION_CLASSNAME_SUFFIX = "Operation";
  public static final String OPERATION_PACKAGE = ".internal.operation";

  /**
   * Operation model that every generated name, path, annotation and binding is read from; it must
   * be set before the parameter lists are built, because getJavaClassName reads it.
   */
  protected final ConnectorOperation operation;

  private final SdkConnector sdkConnector;
  /**
   * Wrapped parameter lists built once in the constructor; they are shared by signature
   * generation, request builder generation, sample data resolution and applyTemplates, so their
   * order is the order of generated parameters.
   */
  protected final List<SdkParameter> allUriParameters;
  protected final List<SdkParameter> allQueryParameters;
  protected final List<SdkParameter> allHeaders;
  protected final List<SdkParameter> auxParameters;
  protected final List<SdkField> allBodyFields;
  /**
   * Content parameter wrapper; null when the request body is bound or the operation has no input
   * metadata, and every use checks for null first.
   */
  protected final SdkContent content;

  /**
   * Trimmed output resolver class name taken from the operation; when present it replaces the
   * generated output metadata resolver, which is then left null.
   */
  private final Optional<String> muleOutputResolver;
  protected final SdkMetadataResolver outputMetadataResolver;
  /**
   * Sample data resolver for the operation; it may be null, which suppresses both its rendering
   * and the SampleData annotation.
   */
  protected final SdkResolverTemplate sampleDataProvider;
  private final SdkMtfOperationTest sdkMtfOperationTest;

  /**
   * Names of members in the generated classes: the two binding getters are overridden in the base
   * layer, and the add and set names are the builder calls written inside them.
   */
  private static final String GET_REQUEST_BINDINGS_METHOD = "getRequestBindings";
  private static final String GET_RESPONSE_BINDINGS_METHOD = "getResponseBindings";
  private static final String PARAMETER_BINDING_LOCAL_VARIABLE = "bindings";
  private static final String ADD_URI_BINDING_METHOD = "addUriParamBinding";
  private static final String ADD_QUERY_BINDING_METHOD = "addQueryParamBinding";
  private static final String ADD_HEADER_BINDING_METHOD = "addHeaderBinding";
  private static final String ADD_BODY_BINDING_METHOD = "setBody";
  /**
   * Method called by the generated code to obtain the request builder;
   * generateRestRequestBuilderInitialization writes its argument list.
   */
  protected static final String GET_REQUEST_BUILDER_WITH_BINDINGS_METHOD = "getRequestBuilderWithBindings";

  /**
   * Generates the method Code Block for the basic flow of the operation.
   *
   * @return the code block.
   * @throws TemplatingException in case any error on the templating.
   */
  public abstract CodeBlock generateOperationMethodBaseMainBody() throws TemplatingException;

  /**
   * Return type of the generated operation methods; null means they are void, and every generator
   * here adds "return" and a return type only when this value is non-null.
   */
  public abstract TypeName generateMethodReturn();

  public AbstractSdkOperation(
      Path outputDir,
      ConnectorModel connectorModel,
      SdkConnector sdkConnector,
      ConnectorOperation operation,
      RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {

    // The superclass stores outputDir, connectorModel and runConfiguration, which the helper
    // builders below read, so it must run first.
    super(outputDir, connectorModel, runConfiguration);
    // Assigned before the parameter lists because buildSdkParameters calls getJavaClassName, which
    // reads this field.
    this.operation = operation;
    this.sdkConnector = sdkConnector;
    // URI parameters skip the pagination check, so they always become plain SdkParameter wrappers.
    this.allUriParameters =
        buildSdkParameters(
            outputDir,
            connectorModel,
            sdkConnector,
            operation.getUriParameters(),
            false);
    // Query parameters are checked against pagination: a query parameter whose external name
    // matches the pagination parameter, ignoring case, becomes an SdkPaginationParameter instead.
    this.allQueryParameters =
        buildSdkParameters(
            outputDir,
            connectorModel,
            sdkConnector,
            operation.getQueryParameters(),
            true);
    this.allHeaders =
        buildSdkParameters(
            outputDir,
            connectorModel,
            sdkConnector,
            operation.getHeaders(),
            false);
    // Auxiliary parameters default to an empty list, so an operation without them still yields a
    // usable, empty collection.
    this.auxParameters = new ArrayList<>();
    List<AuxiliarParameter> parameters = operation.getParameters().orElse(null);
    if (parameters != null) {
      this.auxParameters.addAll(buildSdkParameters(operation, parameters));
    }
    // Body fields become SdkField wrappers; a null body gives an empty list.
    this.allBodyFields =
        buildSdkFields(
            outputDir,
            connectorModel,
            sdkConnector,
            operation.getBody());
    this.content =
        buildContent(
            outputDir,
            connectorModel,
            sdkConnector,
            operation);

    // StringUtils.trim returns null for null input, so an operation without an output resolver
    // name gives an empty Optional here; otherwise surrounding whitespace is removed.
    this.muleOutputResolver = Optional.ofNullable(StringUtils.trim(operation.getMuleOutputResolver()));
    // The generated output metadata resolver is built only when no resolver name was given, so at
    // most one of the two output resolver sources is set.
    this.outputMetadataResolver =
        muleOutputResolver.isPresent() ? null : buildOutputMetadataResolver(sdkConnector);

    this.sdkMtfOperationTest = new SdkMtfOperationTest(operation, outputDir);
    // Must run after all parameter lists are assigned, because getAllParameters reads them to
    // build the sample data resolver.
    this.sampleDataProvider = buildSdkSampleDataProvider(operation);
  }

  private SdkResolverTemplate buildSdkSampleDataProvider(ConnectorOperation operation) {
    return SdkSampleDataFactory.getSdkSampleDataResolver(operation, connectorModel, sdkConnector,
        getJavaClassName(), getAllParameters(), outputDir, this.runConfiguration);
  }


  /**
   * Wraps each body field in declaration order; a null body returns an empty list instead of
   * failing.
   */
  private List<SdkField> buildSdkFields(Path outputDir,
      ConnectorModel connectorModel,
      SdkConnector sdkConnector,
      Body body) {
    List<SdkField> list = new ArrayList<>();
    if (body == null) {
      return list;
    }
    for (Field field : body.getFields()) {
      list.add(
          new SdkField(
              outputDir,
              connectorModel,
              sdkConnector,
              field,
              this,
              runConfiguration));
    }
    return list;
  }

  /**
   * Wraps each model parameter in its own SdkParameter; with checkPaginationParameters set, one
   * whose external name equals the pagination parameter, compared ignoring case, is wrapped as a
   * pagination parameter that also carries the Pagination.
   */
  private List<SdkParameter> buildSdkParameters(Path outputDir,
                                                ConnectorModel connectorModel,
                                                SdkConnector sdkConnector,
                                                List<Parameter> connectorParameters,
                                                boolean checkPaginationParameters) {
    List<SdkParameter> list = new ArrayList<>();
    for (Parameter parameter : connectorParameters) {
      if (checkPaginationParameters
          && isQueryParamDefinedInPagination(parameter.getExternalName())) {
        Pagination pagination = getPagination();
        list.add(
            new SdkPaginationParameter(
                outputDir,
                connectorModel,
                sdkConnector,
                this.getJavaClassName(),
                parameter,
                this,
                runConfiguration,
                pagination
            )
        );
      } else {
        list.add(
            new SdkParameter(
                outputDir,
                connectorModel,
                sdkConnector,
                this.getJavaClassName(),
                parameter,
                this,
                runConfiguration));
      }
    }
    return list;
  }

  /**
   * Wraps auxiliary parameters in list order; a null list gives an empty result.
   */
  private List<SdkParameter> buildSdkParameters(ConnectorOperation operation,
                                                List<AuxiliarParameter> connectorAuxParameters)
      throws TemplatingException {
    List<SdkParameter> list = new ArrayList<>();
    if (connectorAuxParameters != null) {
      for (AuxiliarParameter parameter : connectorAuxParameters) {
        list.add(buildSdkParameter(parameter, operation));
      }
    }
    return list;
  }

  /**
   * Converts an auxiliary parameter into a Parameter of type AUXILIAR and wraps it with a flag for
   * the content annotation.
   */
  private SdkParameter buildSdkParameter(AuxiliarParameter auxiliarParameter, ConnectorOperation operation)
      throws TemplatingException {
    // The content annotation flag defaults to true when the parameter's own muleContent is null;
    // an explicit value always wins.
    boolean generateContentAnnotation = (Boolean) Optional.ofNullable(auxiliarParameter.getMuleContent()).orElse(true);
    TypeDefinition typeDefinition = auxiliarParameter.getTypeDefinition();
    // Only when there is neither an explicit type definition nor a type resolver, the type comes
    // from the primitive data type and the content annotation default flips to false; for example
    // a STRING parameter with no content flag gets a simple string type and no content annotation.
    if (typeDefinition == null && auxiliarParameter.getMuleTypeResolver() == null) {
      typeDefinition = getTypeDefinition(auxiliarParameter.getType());
      generateContentAnnotation = (Boolean) Optional.ofNullable(auxiliarParameter.getMuleContent()).orElse(false);
    }
    // The external name fills both positions after the display name, and the required flag
    // defaults to true: isRequired null gives true, TRUE gives true and FALSE gives false.
    Parameter parameter = new Parameter(
        auxiliarParameter.getDisplayName(),
        auxiliarParameter.getExternalName(),
        auxiliarParameter.getExternalName(),
        ParameterType.AUXILIAR,
        typeDefinition,
        auxiliarParameter.getMuleAlias(),
        auxiliarParameter.getDescription(),
        auxiliarParameter.isRequired() == null || auxiliarParameter.isRequired(),
        null,
        false,
        auxiliarParameter.getValueProvider(),
        auxiliarParameter.getMuleMetadataKeyId(),
        auxiliarParameter.getMuleTypeResolver(),
        auxiliarParameter.getMuleContent(),
        auxiliarParameter.getFields(),
        auxiliarParameter.getSummary(),
        null
    );
    return new SdkAuxiliarParameter(
        outputDir,
        connectorModel,
        sdkConnector,
        operation.getInternalName(),
        this.getJavaClassName(),
        parameter,
        this,
        runConfiguration,
        generateContentAnnotation);
  }

  /**
   * Maps each supported data type to the primitive type of the same name and wraps it as a simple
   * primitive type definition; any other value throws IllegalArgumentException, and a null value
   * throws NullPointerException because Java switches cannot take null.
   */
  protected TypeDefinition getTypeDefinition(ParameterDataType parameterDataType) {
    PrimitiveTypeDefinition.PrimitiveType primitiveType;
    switch (parameterDataType) {
      case NUMBER:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.NUMBER;
        break;
      case INTEGER:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.INTEGER;
        break;
      case LONG:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.LONG;
        break;
      case STRING:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.STRING;
        break;
      case BOOLEAN:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.BOOLEAN;
        break;
      case LOCAL_DATE_TIME:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.LOCAL_DATE_TIME;
        break;
      case ZONED_DATE_TIME:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.ZONED_DATE_TIME;
        break;
      case BINARY:
        primitiveType = PrimitiveTypeDefinition.PrimitiveType.BINARY;
        break;
      default:
        throw new IllegalArgumentException("Parameter type not supported. This is a bug.");
    }
    return TypeDefinition.simplePrimitiveType(primitiveType);
  }


  public ConnectorOperation getOperation() {
    return operation;
  }

  /**
   * Returns null when the operation declares no output metadata; otherwise it returns a custom
   * fields resolver when the response body binding carries an override resolver, or the standard
   * resolver when it does not.
   */
  private SdkMetadataResolver buildOutputMetadataResolver(SdkConnector sdkConnector)
      throws TemplatingException {
    if (operation.getOutputMetadata() == null) {
      return null;
    }

    OverrideResolver overrideResolver = getOverrideResolver(operation);
    if (overrideResolver != null) {
      // getOverrideResolver found a resolver, so a BODY response binding exists and getSelector
      // can always find one.
      String selector = getSelector(operation);

      return new SdkCustomFieldsOutputMetadataResolver(
          outputDir,
          connectorModel,
          sdkConnector,
          operation.getInternalName(),
          operation.getOutputMetadata(),
          "",
          overrideResolver,
          selector,
          operation.hasPagination(),
          operation.hasPagination() && !operation.isForcedOutputSchema(),
          operation.hasPagination() ? operation.getPagination().getPaginationResponseExpression() : null,
          this,
          this.runConfiguration);

    } else {
      return new SdkOutputMetadataResolver(
          outputDir,
          connectorModel,
          sdkConnector,
          operation.getInternalName(),
          operation.getOutputMetadata(),
          "",
          operation.hasPagination(),
          this.runConfiguration);
    }
  }

  /**
   * Looks at the first BODY response binding only; the first non-null resolver among its fields
   * wins, the binding's own resolver is the fallback, and null is returned when there is no BODY
   * binding.
   */
  private OverrideResolver getOverrideResolver(ConnectorOperation operation) {
    Optional<ParameterBinding> bodyBinding = operation.getResponseBindings().flatMap(bindings -> bindings.stream()
        .filter(binding -> binding.getParameterType().equals(ParameterType.BODY))
        .findFirst());

    return bodyBinding.map(binding -> binding.getFields().stream()
        .map(Field::getOverrideResolver)
        .filter(Objects::nonNull)
        .findFirst()
        .orElse(binding.getOverrideResolver())).orElse(null);
  }

  /**
   * Builds the metadata selector expression: "payload" when the BODY binding carries a resolver,
   * otherwise "payload." plus the path of the first field that carries one, so a field with path
   * "items" gives "payload.items".
   */
  private String getSelector(ConnectorOperation operation) {
    ParameterBinding bodyBinding = operation.getResponseBindings().flatMap(bindings -> bindings.stream()
        .filter(binding -> binding.getParameterType().equals(ParameterType.BODY))
        .findFirst())
        .get();

    if (bodyBinding.getOverrideResolver() != null) {
      return "payload";
    } else {
      // When the binding has no resolver of its own, getOverrideResolver found one on a field, so
      // this search finds a field and get() returns a value.
      return bodyBinding.getFields().stream()
          .filter(f -> f.getOverrideResolver() != null)
          .findFirst()
          .map(f -> "payload." + f.getPath())
          .get();
    }
  }

  /**
   * Emits one reassignment statement per variable name, so "headers" gives "headers =
   * StreamUtils.resolveCursorProvider(headers)"; $1L is used twice so the same name is read and
   * written.
   */
  protected CodeBlock toCursorProviderMapCodeBlock(String... localVariables) {
    CodeBlock.Builder builder = CodeBlock.builder();
    for (String localVariable : localVariables) {
      builder.addStatement("$1L = $2T.resolveCursorProvider($1L)",
          localVariable,
          StreamUtils.class);
    }
    return builder.build();
  }

  /**
   * Returns null when the request body is bound by expression or when there is no input metadata,
   * so only an unbound body with a declared input type gets a content parameter.
   */
  protected SdkContent buildContent(Path outputDir,
      ConnectorModel connectorModel,
      SdkConnector sdkConnector,
      ConnectorOperation operation)
      throws TemplatingException {
    if (operation.isRequestBodyBound()) {
      return null;
    }

    return operation.getInputMetadata() != null
        ? new SdkContent(
        outputDir,
        connectorModel,
        sdkConnector,
        operation,
        this,
        runConfiguration)
        : null;
  }

  @Override
  public String getJavaClassName() {
    // The upper camel form of the internal name plus the "Operation" suffix; the base and
    // refinement class names are derived from this.
    return JavaUtils.getJavaUpperCamelNameFromXml(operation.getInternalName()) + OPERATION_CLASSNAME_SUFFIX;
  }

  /**
   * Class name of the abstract base layer.
   */
  public String getJavaBaseClassName() {
    return getJavaClassName() + "Base";
  }

  /**
   * Class name of the refinement layer between the base and implementation layers.
   */
  public String getJavaInterceptorClassName() {
    return getJavaClassName() + "Refinement";
  }

  /**
   * Lower camel form of the internal name; it names the public method, the protected base method
   * and, with the suffix, the main method.
   */
  protected String getJavaMethodName() {
    return JavaUtils.getJavaLowerCamelNameFromXml(operation.getInternalName());
  }

  /**
   * Package of the implementation class: the connector base package plus ".internal.operation";
   * the refinement and base packages are nested under it.
   */
  public String getPackage() {
    return connectorModel.getBasePackage() + OPERATION_PACKAGE;
  }

  public String getInterceptorPackage() {
    return getPackage() + ".refinement";
  }

  public String getBasePackage() {
    return getPackage() + ".base";
  }

  @Override
  public void applyTemplates() throws TemplatingException {

    if (this.content != null) {
      this.content.applyTemplates();
    }

    // The output metadata resolver is rendered only when the operation has output, the same
    // condition under which the OutputResolver annotation is added.
    if (hasOutput() && outputMetadataResolver != null) {
      outputMetadataResolver.applyTemplates();
    }

    for (SdkParameter sdkParameter : allUriParameters) {
      sdkParameter.applyTemplates();
    }

    for (SdkParameter sdkParameter : allQueryParameters) {
      sdkParameter.applyTemplates();
    }

    for (SdkParameter sdkParameter : allHeaders) {
      sdkParameter.applyTemplates();
    }

    for (SdkParameter sdkParameter : auxParameters) {
      sdkParameter.applyTemplates();
    }

    // MTF tests are written only on a first generation, not in regenerate mode.
    if (!this.runConfiguration.regenerateMode()) {
      this.sdkMtfOperationTest.applyTemplates();
    }

    if (sampleDataProvider != null) {
      this.sampleDataProvider.applyTemplates();
    }

    // Implementation
    generateOperationImplementationLayer();

    // Interceptor
    generateOperationInterceptorLayer();

    // Base
    generateOperationBaseLayer();
  }

  /**
   * Generated override that reports the request body media type taken from the input metadata.
   */
  private MethodSpec generateGetRequestBodyDataTypeMethod() {
    return generateGetBodyDataTypeMethod(GET_REQUEST_BODY_DATA_TYPE_METHOD, getRequestBodyMediaType());
  }

  private String getRequestBodyMediaType() {
    return getBodyMediaType(getOperation().getInputMetadata());
  }

  /**
   * Generated override that reports the response body media type taken from the output metadata.
   */
  private MethodSpec generateGetResponseBodyDataTypeMethod() {
    return generateGetBodyDataTypeMethod(GET_RESPONSE_BODY_DATA_TYPE_METHOD, getResponseBodyMediaType());
  }

  private String getResponseBodyMediaType() {
    return getBodyMediaType(getOperation().getOutputMetadata());
  }

  /**
   * Falls back to "application/json" when there is no type definition or it has no media type.
   */
  private String getBodyMediaType(TypeDefinition typeDefinition) {
    String result;
    if (typeDefinition != null && typeDefinition.getMediaType() != null) {
      result = typeDefinition.getMediaType().toString();
    } else {
      result = "application/json";
    }
    return result;
  }

  /**
   * Emits a protected override returning the media type as a string literal; the value is placed
   * between quotes as it stands, without escaping.
   */
  private MethodSpec generateGetBodyDataTypeMethod(String name, String bodyMediaType) {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(name)
        .addModifiers(Modifier.PROTECTED)
        .returns(String.class)
        .addAnnotation(Override.class);
    methodBuilder.addStatement("return \"$L\"", bodyMediaType);
    return methodBuilder.build();
  }

  /**
   * Writes the lowest layer: a public class extending the refinement class, holding the annotated
   * operation method and mirrored constructors.
   */
  protected void generateOperationImplementationLayer() throws TemplatingException {

    TypeSpec.Builder operationClassBuilder = TypeSpec.classBuilder(this.getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(ClassName.get(getInterceptorPackage(), getJavaInterceptorClassName()))
        .addJavadoc("Lower part of the Operation. It has the operation declaration with its annotations.")
        .addMethod(generateOperationImplementationMethod());

    this.defineConstructors(operationClassBuilder);
    this.configureClassBuilder(operationClassBuilder);

    // The static import of the two RestConstants names lets the ParameterGroup annotations written
    // by ParametersBuilder compile with bare identifiers.
    JavaFile.Builder javaFileBuilder = JavaFile
        .builder(this.getPackage(), operationClassBuilder.build())
        .skipJavaLangImports(true)
        .addStaticImport(RestConstants.class, new String[] {
            REQUEST_PARAMETERS_GROUP_NAME, CONNECTOR_OVERRIDES});
    this.configureJavaFileBuilder(javaFileBuilder);

    writeJavaFile(javaFileBuilder.build());
  }

  /**
   * Writes the middle layer, an empty public class extending the base class and having only the
   * mirrored constructors.
   */
  protected void generateOperationInterceptorLayer() throws TemplatingException {

    TypeSpec.Builder operationClassBuilder = TypeSpec.classBuilder(this.getJavaInterceptorClassName())
        .addModifiers(Modifier.PUBLIC)
        .addJavadoc(
                "Middle part of the Operation. Can be used by the user to add custom code into the operation.")
        .superclass(ClassName.get(getBasePackage(), getJavaBaseClassName()));

    this.defineConstructors(operationClassBuilder);
    this.configureClassBuilder(operationClassBuilder);

    JavaFile.Builder javaFileBuilder = JavaFile
        .builder(this.getInterceptorPackage(), operationClassBuilder.build())
        .skipJavaLangImports(true);

    this.configureJavaFileBuilder(javaFileBuilder);

    // writeJavaFile receives two extra flags here, the second being whether the operation is
    // refined.
    this.writeJavaFile(javaFileBuilder.build(), true, this.operation.isRefined());


  }

  /**
   * Adds the main method to the base class; subclasses can override this to add more methods to
   * that flow.
   */
  protected void generateOperationMethodsFlow(TypeSpec.Builder operationClassBuilder)
      throws TemplatingException {
    operationClassBuilder.addMethod(generateBaseMainMethod());
  }

  /**
   * Writes the abstract top layer containing the operation method, the path and query format
   * fields, the main method, media type getters and binding getters.
   */
  protected void generateOperationBaseLayer() throws TemplatingException {
    // Built before the class builder so any TemplatingException is thrown before anything is
    // added.
    final MethodSpec operationMethod = generateOperationBaseMethod();

    TypeSpec.Builder operationClassBuilder = TypeSpec.classBuilder(this.getJavaBaseClassName())
        .addModifiers(Modifier.PUBLIC)
        .addModifiers(Modifier.ABSTRACT)
        .superclass(getSuperclass())
        .addJavadoc("Higher part of the Operation. It has the implementation of the operation.")
        .addMethod(operationMethod);

    this.defineConstructors(operationClassBuilder);

    // The generated request builder code reads these two static fields by name, so every base
    // class must declare them.
    operationClassBuilder.addField(generateOperationPathField());
    operationClassBuilder.addField(generateQueryParamFormatField());
    generateInstanceMethods(operationClassBuilder);

    this.generateOperationMethodsFlow(operationClassBuilder);

    operationClassBuilder.addMethod(generateGetRequestBodyDataTypeMethod());
    operationClassBuilder.addMethod(generateGetResponseBodyDataTypeMethod());
    operationClassBuilder.addMethod(generateRequestBindingsMethod());
    operationClassBuilder.addMethod(generateResponseBindingsMethod());

    this.configureClassBuilder(operationClassBuilder);

    JavaFile.Builder javaFileBuilder = JavaFile
        .builder(this.getBasePackage(), operationClassBuilder.build())
        .skipJavaLangImports(true);
    this.configureJavaFileBuilder(javaFileBuilder);
    this.writeJavaFile(javaFileBuilder.build());
  }

  /**
   * Hook for subclasses to add extra members to the base class; by default it adds nothing.
   */
  protected void generateInstanceMethods(TypeSpec.Builder builder) throws TemplatingException {

  }

  /**
   * Mirrors each declared constructor of getSuperclass as a public constructor that forwards all
   * its arguments; a constructor taking (A, B) yields "public X(A arg0, B arg1) { super(arg0,
   * arg1); }".
   */
  private void defineConstructors(TypeSpec.Builder operationClassBuilder) {
    // All three layers use the same constructor set, so each layer can forward to the one above
    // it, ending at the superclass.
    Arrays.stream(this.getSuperclass().getDeclaredConstructors()).forEach(constructor -> {
      MethodSpec.Builder constructorBuilder = MethodSpec.constructorBuilder()
          .addModifiers(Modifier.PUBLIC);
      StringBuilder methodStatement = new StringBuilder("super(");
      for (int i = 0; i < constructor.getParameterTypes().length; i++) {
        Class parameterType = constructor.getParameterTypes()[i];
        String name = "arg" + i;
        constructorBuilder.addParameter(parameterType, name);
        if (i > 0) {
          methodStatement.append(", ");
        }
        methodStatement.append(name);
      }
      methodStatement.append(")");
      constructorBuilder.addStatement(methodStatement.toString());
      operationClassBuilder.addMethod(constructorBuilder.build());
    });
  }

  /**
   * Hook for subclasses to add imports or settings to each generated file; by default it does
   * nothing.
   */
  protected void configureJavaFileBuilder(JavaFile.Builder javaFileBuilder) {

  }

  /**
   * Hook for subclasses to add members or annotations to each of the three generated classes.
   */
  protected void configureClassBuilder(TypeSpec.Builder operationClassBuilder) {

  }

  /**
   * Superclass of the base layer, also used by reflection to mirror constructors; subclasses may
   * return a BaseRestOperation subtype.
   */
  protected Class<? extends BaseRestOperation> getSuperclass() {
    return BaseRestOperation.class;
  }

  private FieldSpec generateQueryParamFormatField() {
    // Emits the enum constant with the same name as the operation's query array format. That name
    // must exist in RestRequestBuilder.QueryParamFormat, or the generated class will not
    // compile.
    return FieldSpec
        .builder(RestRequestBuilder.QueryParamFormat.class, QUERY_PARAM_FORMAT_FIELD, Modifier.PROTECTED,
            Modifier.FINAL, Modifier.STATIC)
        .initializer("$T.$L", RestRequestBuilder.QueryParamFormat.class,
            this.operation.getQueryParamArrayFormat().name())
        .build();
  }

  /**
   * Emits the path as an escaped string literal through $S, so any character in it stays valid
   * Java.
   */
  private FieldSpec generateOperationPathField() {
    return FieldSpec
        .builder(String.class, OPERATION_PATH_FIELD, Modifier.PROTECTED, Modifier.FINAL, Modifier.STATIC)
        .initializer("$S", operation.getPath())
        .build();
  }

  /**
   * Summary annotation holding the abbreviated operation summary; it is added only when the
   * summary is not blank.
   */
  private AnnotationSpec generateDescriptionAnnotation() {
    return AnnotationSpec.builder(Summary.class)
        .addMember("value", "$S", JavaUtils.abbreviateText(operation.getSummary()))
        .build();
  }


  /**
   * Javadoc begins with the description followed by a period when there is one, then a sentence
   * such as "This operation makes an HTTP GET request to the /users endpoint"; parameter entries
   * are appended later.
   */
  private CodeBlock.Builder generateJavadoc() {
    CodeBlock.Builder codeBlock = CodeBlock.builder();

    if (!StringUtils.isEmpty(operation.getDescription())) {
      codeBlock.add("\n$L.\n", operation.getDescription());
    }

    codeBlock.add("\nThis operation makes an HTTP $L request to the $L endpoint",
        operation.getHttpMethod().name().toUpperCase(), operation.getPath()).add("\n");

    return codeBlock;
  }

  /**
   * Throws and DisplayName are always added; Ignore, Summary, Alias, SampleData, MediaType and
   * OutputResolver are added only under their conditions.
   */
  private void addAnnotations(MethodSpec.Builder methodBuilder) {
    methodBuilder.addAnnotation(generateThrowsAnnotation());
    methodBuilder.addAnnotation(generateDisplayNameAnnotation());

    if (operation.isSidecar()) {
      methodBuilder.addAnnotation(generateSidecarAnnotation());
    }

    if (StringUtils.isNotBlank(operation.getSummary())) {
      methodBuilder.addAnnotation(generateDescriptionAnnotation());
    }

    if (StringUtils.isNotBlank(operation.getAlias())) {
      methodBuilder.addAnnotation(generateAliasAnnotation());
    }

    if (sampleDataProvider != null) {
      methodBuilder.addAnnotation(generateSampleDataAnnotation());
    }

    // The media type comes from the output metadata when it declares one, otherwise from a default
    // chosen by HTTP method.
    if (requiresMediaTypeAnnotation()) {
      if (operation.getOutputMetadata() != null && operation.getOutputMetadata().getMediaType() != null) {
        methodBuilder.addAnnotation(generateMediaTypeAnnotation());
      } else {
        methodBuilder.addAnnotation(generateDefaultMediaTypeAnnotation());
      }
    }

    if (hasOutput()) {
      methodBuilder.addAnnotation(getOutputResolverAnnotation());
    }
  }

  /**
   * Parameter list of the public annotated method: annotations are enabled and no custom bindings
   * map is included, because the base method declares that map itself.
   */
  protected Pair<List<ParameterSpec>, CodeBlock.Builder> generateOperationImplementationMethodParameters() {
    return builder()
        .withAnnotations()
        .configurationParameter()
        .connectionParameter()
        .uriParameters(allUriParameters)
        .queryParameters(this.generateQueryParameters())
        .headerParameters(allHeaders)
        .auxParameters(auxParameters)
        .contentParameter(generateContentParameters(true))
        .requestParameter()
        .configurationOverridesParameter()
        .callbackParameter(getMessageOutputType())
        .parametersSpecList();
  }

  /**
   * The annotated public method takes its Javadoc from generateJavadoc plus the parameter entries
   * and has a body that only forwards to super.
   */
  public MethodSpec generateOperationImplementationMethod() throws TemplatingException {
    CodeBlock.Builder javaDoc = generateJavadoc();
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(this.getJavaMethodName())
        .addModifiers(Modifier.PUBLIC);

    Pair<List<ParameterSpec>, CodeBlock.Builder> parameters = generateOperationImplementationMethodParameters();
    methodBuilder.addParameters(parameters.getLeft());
    javaDoc.add(parameters.getRight().build());

    this.addAnnotations(methodBuilder);

    TypeName returnType = this.generateMethodReturn();
    // The body is built from the parameter specs already added to the builder, so it passes
    // exactly the parameters the method declares.
    methodBuilder.addCode(generateOperationImplementationMethodBody(methodBuilder.parameters, returnType));

    methodBuilder.addJavadoc(javaDoc.build());
    if (returnType != null) {
      methodBuilder.returns(returnType);
    }
    return methodBuilder.build();
  }

  /**
   * Argument names for the call from the base method to the main method; the order must match
   * generateBaseMainMethodParameters, including customParameterBindings right after the auxiliary
   * parameters.
   */
  protected List<String> generateOperationMainCallParameters() {
    return builder()
        .configurationParameter()
        .connectionParameter()
        .uriParameters(allUriParameters)
        .queryParameters(this.generateQueryParameters())
        .headerParameters(allHeaders)
        .auxParameters(auxParameters)
        .customParameterBinding()
        .contentParameter(generateContentParameters(false))
        .requestParameter()
        .configurationOverridesParameter()
        .callbackParameter(getMessageOutputType())
        .parametersSpecList()
        .getLeft()
        .stream()
        .map(x -> x.name)
        .collect(Collectors.toList());
  }

  /**
   * Emits one statement calling the main method, for example "return getUserMain(config,
   * connection, ..., callback)", without "return" for void operations.
   */
  public CodeBlock generateOperationMainCall(TypeName returnType) {
    CodeBlock.Builder builder = CodeBlock.builder();
    String returnSentence = "";
    if (returnType != null) {
      returnSentence = "return";
    }
    List<String> params = generateOperationMainCallParameters();
    builder.addStatement("$L $L($L)", returnSentence, getBaseMainMethodName(),
        params.stream().collect(Collectors.joining(", ")));
    return builder.build();
  }

  /**
   * Protected base method with the same parameters as the public method but without annotations or
   * the custom bindings map.
   */
  protected MethodSpec generateOperationBaseMethod() throws TemplatingException {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(this.getJavaMethodName())
        .addModifiers(Modifier.PROTECTED);
    ParametersBuilder parameters = builder()
        .configurationParameter()
        .connectionParameter()
        .uriParameters(allUriParameters)
        .queryParameters(this.generateQueryParameters())
        .headerParameters(allHeaders)
        .auxParameters(auxParameters)
        .contentParameter(generateContentParameters(false))
        .requestParameter()
        .configurationOverridesParameter()
        .callbackParameter(getMessageOutputType());
    methodBuilder.addParameters(parameters.parametersSpecList().getLeft());

    TypeName returnType = this.generateMethodReturn();
    // The generated try block opens here, declares an empty customParameterBindings map and calls
    // the main method, so that argument name resolves to a local variable.
    this.generateTryStatement(methodBuilder, true);

    methodBuilder.addStatement("$1T<$2T,$3T> $4L = new $5T<>()", Map.class,
        String.class, Object.class, CUSTOM_PARAMETER_BINDINGS_NAME, HashMap.class);

    methodBuilder.addCode(generateOperationMainCall(returnType));
    this.generateTryStatement(methodBuilder, false);
    // ModuleException goes to callback.error unchanged; any other Throwable is wrapped in a
    // ModuleException with the CONNECTIVITY error, so failures reach the callback.
    this.generateCatchStatement(ModuleException.class, "callback.error(e);",
        methodBuilder);
    this.generateCatchStatement(Throwable.class, "callback.error(new $1T(\"Unknown error\", $2T.CONNECTIVITY, e));",
        methodBuilder, ModuleException.class, RestError.CONNECTIVITY.getClass());
    if (returnType != null) {
      methodBuilder.returns(returnType);
    }
    return methodBuilder.build();
  }

  /**
   * Returns null when there is no content, and ParametersBuilder.contentParameter skips null, so
   * operations without content get no content argument; otherwise it returns a one-element list
   * with the Javadoc entry "the content to use".
   */
  protected Pair<List<ParameterSpec>, CodeBlock.Builder> generateContentParameters(boolean withAnnotations) {
    if (content != null) {
      ParameterSpec parameterSpec = content.generateContentParameter(withAnnotations);
      return new ImmutablePair<>(new ArrayList<ParameterSpec>() {{
        add(parameterSpec);
      }}, CodeBlock.builder().add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name, "the content to use"));
    } else {
      return null;
    }
  }

  /**
   * Sets output to the generated resolver when one exists and requires a metadata resolver,
   * otherwise to the named resolver class when one was given, and otherwise leaves it unset;
   * attributes are always set.
   */
  private AnnotationSpec getOutputResolverAnnotation() {
    AnnotationSpec.Builder builder = AnnotationSpec.builder(OutputResolver.class);

    if (outputMetadataResolver != null && outputMetadataResolver.getRequiresMetadataResolver()) {
      builder.addMember("output", "$T.class",
          ClassName.get(outputMetadataResolver.getPackage(), outputMetadataResolver.getClassName()));
    } else if (muleOutputResolver.isPresent()) {
      ClassName className = MuleAnnotationsUtils.getClassName(muleOutputResolver.get());
      builder.addMember("output", "$T.class", className);
    }

    addOutputAttributesMetadataResolver(builder);

    return builder.build();
  }

  private void addOutputAttributesMetadataResolver(AnnotationSpec.Builder builder) {
    // The attributes resolver comes from the connector, so all operations of one connector share
    // it.
    builder.addMember("attributes", "$T.class", this.sdkConnector.getOutputAttributesResolver());
  }

  private Pagination getPagination() {
    return operation.getPagination();
  }

  /**
   * Compares ignoring case, so a pagination parameter "Page" matches a query parameter "page";
   * gives false when there is no pagination or no pagination parameter.
   */
  public boolean isQueryParamDefinedInPagination(String paramName) {
    Pagination pagination = getPagination();
    if (pagination != null && pagination.getPaginationParameter() != null) {
      return pagination.getPaginationParameter().equalsIgnoreCase(paramName);
    }
    return false;
  }

  private AnnotationSpec generateDisplayNameAnnotation() {
    return AnnotationSpec.builder(DisplayName.class)
        .addMember("value", "$S", operation.getDisplayName()).build();
  }

  private AnnotationSpec generateAliasAnnotation() {
    return AnnotationSpec.builder(Alias.class)
        .addMember("value", "$S", operation.getAlias()).build();
  }

  private AnnotationSpec generateSidecarAnnotation() {
    return AnnotationSpec.builder(Ignore.class).build();
  }

  /**
   * Emits "return super.getUser(config, connection, ...)" using the names of the given parameters
   * in order, without "return" when the type is null.
   */
  public CodeBlock generateOperationImplementationMethodBody(List<ParameterSpec> parameters,
      TypeName typeName)
      throws TemplatingException {
    CodeBlock.Builder builder = CodeBlock.builder();
    String returnSentence = "";
    if (typeName != null) {
      returnSentence = "return";
    }
    builder.addStatement("$L super.$L($L)", returnSentence,
        this.getJavaMethodName(),
        parameters.stream().map(param -> param.name).collect(Collectors.joining(", ")));

    return builder.build();
  }

  /**
   * Writes only a bare "try {" or "}", so callers must pair a start call with an end call before
   * adding catch clauses.
   */
  protected void generateTryStatement(MethodSpec.Builder methodBody, boolean start) {
    if (start) {
      methodBody.addCode("try {");
    } else {
      methodBody.addCode("}");
    }
  }

  /**
   * Writes a catch clause for the exception type; codeBlock is a JavaPoet format string filled
   * from args, and the caught variable is always named e.
   */
  protected void generateCatchStatement(Class exception, String codeBlock, MethodSpec.Builder methodBody,
      Object... args) {
    methodBody.addCode("$1L ($2T e) {", "catch", exception);
    methodBody.addCode(codeBlock, args);
    methodBody.addCode("}");
  }

  /**
   * Returns Java source text: normally an expression reading the connection's base URI at runtime,
   * but when the operation names an alternative base URI and the connector has several, the
   * resolved URI is embedded as a string literal.
   */
  protected String getBaseUriString() {
    String baseUriString = "connection.getBaseUri()";

    if (StringUtils.isNotBlank(operation.getAlternativeBaseUri())
        && connectorModel.getBaseUri().isMultipleBaseUri()) {

      String multipleBaseUri = this.connectorModel.getBaseUri().getMultipleBaseUriOrDefault(operation.getAlternativeBaseUri());
      baseUriString = "\"" + multipleBaseUri + "\"";
    }

    return baseUriString;
  }

  /**
   * Emits one chained statement, ended with ";", that creates the request builder and adds, in
   * order, the query format, an optional interceptor descriptor, content-type and accept headers,
   * URI, query and header values, and the body.
   */
  public CodeBlock generateRestRequestBuilder() {

    CodeBlock.Builder builder = CodeBlock.builder();

    builder.add(this.generateRestRequestBuilderInitialization(getBaseUriString()));

    builder.add(".setQueryParamFormat($L)", QUERY_PARAM_FORMAT_FIELD);

    // The response interceptor descriptor is added only when the connector declares at least one
    // interceptor.
    if (connectorModel.getInterceptors() != null && connectorModel.getInterceptors().size() > 0) {
      builder.add(".$L($L($L))", "responseInterceptorDescriptor", "getResponseInterceptorDescriptor", "config");
    }

    if (operation.getInputMetadata() != null && operation.getInputMetadata().getMediaType() != null) {
      addContentTypeHeader(builder);
    }

    if (operation.getOutputMetadata() != null && operation.getOutputMetadata().getMediaType() != null) {
      builder.add(".$L($S, $S)", ADD_HEADER_METHOD_NAME, ACCEPT_HEADER_NAME,
          operation.getOutputMetadata().getMediaType().toString());
    }

    for (SdkParameter uriParameter : allUriParameters) {
      builder.add(this.generateRequestBuilderParameterCodeBlock(uriParameter, ADD_URI_PARAM_METHOD_NAME));
    }

    // The pagination query parameter is skipped here, so the request builder never receives its
    // value through addQueryParam.
    for (SdkParameter queryParam : allQueryParameters) {
      if (!isQueryParamDefinedInPagination(queryParam.getExternalName())) {
        builder.add(this.generateRequestBuilderParameterCodeBlock(queryParam, ADD_QUERY_PARAM_METHOD_NAME));
      }
    }

    for (SdkParameter header : allHeaders) {
      builder.add(this.generateRequestBuilderParameterCodeBlock(header, ADD_HEADER_METHOD_NAME));
    }

    addSetBodyMethod(builder);
    builder.add(";");

    return builder.build();
  }

  /**
   * Adds the content-type header from the input media type; for multipart/form-data it adds a
   * fixed default boundary, which the parameters of a body binding expression replace.
   */
  protected void addContentTypeHeader(CodeBlock.Builder methodBody) {
    MediaType contentType = operation.getInputMetadata().getMediaType();
    if (operation.getInputMetadata().getMediaType().equals(MediaType.MULTIPART_FORM_DATA_TYPE)) {
      Map<String, String> parameters = new HashMap<>();
      parameters.put("boundary", "__rc2_34b212");

      // Only the first BODY request binding whose trimmed expression is a DataWeave expression is
      // used.
      Optional<String> optionalBodyExpression = operation.getRequestBindings()
          .flatMap(bindings -> bindings.stream()
              .filter(binding -> binding.getParameterType().equals(ParameterType.BODY))
              .filter(binding -> DwUtils.isExpression(binding.getExpression().trim()))
              .map(ParameterBinding::getExpression)
              .findFirst());

      if (optionalBodyExpression.isPresent()) {
        String bodyExpression = optionalBodyExpression.get();
        // Such an expression must declare an output media type that is compatible with the input
        // type and has a boundary parameter; otherwise an IllegalStateException stops generation.
        MediaType outputMediaType = DataWeaveExpressionParser.getOutputMediaType(bodyExpression)
            .orElseThrow(() -> new IllegalStateException(String.format("There should be an output directive declaring the mimeType multipart for the body expression for operation ['%s']. This is a bug. Expression: %s",
                this.operation.getInternalName(), bodyExpression)));

        if (!this.operation.getInputMetadata().getMediaType().isCompatible(outputMediaType)) {
          throw new IllegalStateException(String.format("Operation ['%s'] defines a body expression with an output mimeType '%s' which is not compatible with the input operation mimeType '%s'. This is a bug",
              this.operation.getInternalName(), outputMediaType,
              this.operation.getInputMetadata().getMediaType()));
        }

        if (!outputMediaType.getParameters().containsKey("boundary")) {
          throw new IllegalStateException(String
              .format("Operation ['%s'] defines a body expression with an output mimeType '%s' without the boundary parameter. This is a bug",
                  this.operation.getInternalName(), outputMediaType));
        }

        // Copied after the default, so the expression's boundary replaces it; an output directive
        // with boundary "xyz" makes the header carry boundary "xyz".
        parameters.putAll(outputMediaType.getParameters());
      }

      contentType = new
          MediaType(contentType.getType(), contentType.getSubtype(), parameters);
    }

    // The value is parsed into a Mule MediaType and written in RFC form.
    methodBody.add(".$L($S, $S)", ADD_HEADER_METHOD_NAME, CONTENT_TYPE_HEADER_NAME,
        org.mule.runtime.api.metadata.MediaType.parse(contentType.toString()).toRfcString());
  }

  /**
   * Emits the start of the builder statement: the base URI expression, OPERATION_PATH and the HTTP
   * method constant, then the names from this chain in fixed order; generated code must have
   * parameters, overrides, connection, config, parameterBindings and customParameterBindings in
   * scope, and generateAuxParameterBindings declares parameterBindings.
   */
  protected CodeBlock generateRestRequestBuilderInitialization(String baseUriString) {
    CodeBlock.Builder builder = CodeBlock.builder();
    ParametersBuilder parameters = AbstractSdkOperation.builder()
        .requestParameter()
        .configurationOverridesParameter()
        .connectionParameter()
        .configurationParameter()
        .parameterBinding()
        .customParameterBinding()
        .requestBindingMethod()
        .expressionLanguageMethod();

    builder.add(
        "$T builder = $L($L, $L, $T.$L, " + parameters.parametersSpecStringList().stream().collect(Collectors.joining(", ")) + ")",
        RestRequestBuilder.class,
        GET_REQUEST_BUILDER_WITH_BINDINGS_METHOD,
        baseUriString,
        OPERATION_PATH_FIELD,
        HttpConstants.Method.class,
        operation.getHttpMethod().name().toUpperCase());
    return builder.build();
  }

  /**
   * Passes the content parameter with the streaming type from the overrides; no body is set when
   * there is no content.
   */
  protected void addSetBodyMethod(CodeBlock.Builder methodBody) {
    if (this.content != null) {
      methodBody.add(".setBody($L, overrides.getStreamingType())", this.content.getContentParameterJavaName());
    }
  }

  /**
   * Emits one builder call such as ".addQueryParam(\"limit\", <value>)", with the external name as
   * an escaped literal.
   */
  private CodeBlock generateRequestBuilderParameterCodeBlock(SdkParameter parameter, String addSingleValueMethodName) {
    CodeBlock.Builder builder = CodeBlock.builder();
    builder.add(".$L($S, $L)", addSingleValueMethodName, parameter.getExternalName(),
        getParameterValueStatement(parameter));

    return builder.build();
  }

  /**
   * Scalars use the parameter's string getter; lists drop null elements and map each element
   * through the inner getter, and when that getter is only "v" the map step is left out, so a list
   * "tags" gives "tags.stream().filter(Objects::nonNull).collect(Collectors.toList())".
   */
  protected CodeBlock getParameterValueStatement(SdkParameter parameter) {
    CodeBlock.Builder builder = CodeBlock.builder();

    if (parameter.isArrayType()) {
      CodeBlock getter = parameter.getInnerTypeStringValueGetter("v");
      if (getter.toString().equalsIgnoreCase("v")) {
        builder.add("$L.stream().filter($T::nonNull).collect($T.toList())",
            parameter.getJavaName(),
            Objects.class,
            Collectors.class);
      } else {
        builder.add("$L.stream().filter($T::nonNull).map(v -> $L).collect($T.toList())",
            parameter.getJavaName(),
            Objects.class,
            getter,
            Collectors.class);
      }
    } else {
      builder.add("$L", parameter.getStringValueGetter());
    }

    return builder.build();
  }

  /**
   * GET operations that are not adapters use the error provider whose name says not-found gives
   * null; all others use RequestErrorTypeProvider.
   */
  private AnnotationSpec generateThrowsAnnotation() {
    Class errorTypeProvider =
        this.returnNullOnNotFoundError() ? NullOnNotFoundErrorRequestErrorTypeProvider.class
            : RequestErrorTypeProvider.class;
    return AnnotationSpec.builder(Throws.class)
        .addMember("value", "$T.class", errorTypeProvider)
        .build();
  }

  /**
   * Subclasses may override this to change which provider the Throws annotation names.
   */
  protected boolean returnNullOnNotFoundError() {
    return this.getOperation().getHttpMethod().equals(HTTPMethod.GET) && !this.getOperation().isAdapter();
  }
  
  /**
   * MediaType annotation whose value is the output media type in string form.
   */
  private AnnotationSpec generateMediaTypeAnnotation() {
    return AnnotationSpec.builder(org.mule.runtime.extension.api.annotation.param.MediaType.class)
        .addMember("value", "$S", operation.getOutputMetadata().getMediaType()).build();
  }

  /**
   * SampleData annotation naming the resolver type, plus a binding for each argument that reads
   * the content parameter.
   */
  private AnnotationSpec generateSampleDataAnnotation() {
    AnnotationSpec.Builder annotationBuilder = AnnotationSpec.builder(SampleData.class)
        .addMember("value", "$T.class", sampleDataProvider.getTypeName());

    // A resolver reference supplies its own arguments; an inline definition gathers header, query
    // and URI arguments from its request binding, and without a request binding no bindings are
    // added.
    if (operation.getSampleData() instanceof ResolverReference) {
      ResolverReference<SampleDataDefinition> sampleDataDefinitionReferenceResolver =
          (ResolverReference<SampleDataDefinition>) this.operation.getSampleData();
      addBindingAnnotation(annotationBuilder, sampleDataDefinitionReferenceResolver.getArguments());
    } else if(operation.getSampleData() instanceof SampleDataDefinition) {
      SampleDataDefinition sampleDataDefinition = ((SampleDataDefinition) operation.getSampleData());
      HttpRequestDataExpression result = sampleDataDefinition.getResult();
      if (result != null && result.getHttpRequestBinding() != null) {
        List<Argument> arguments = Stream.of(
                result.getHttpRequestBinding().getHeader(),
                result.getHttpRequestBinding().getQueryParameter(),
                result.getHttpRequestBinding().getUriParameter()
            )
            .flatMap(List::stream)
            .collect(Collectors.toList());

        addBindingAnnotation(annotationBuilder, arguments);
      }
    }

    return annotationBuilder.build();
  }

  /**
   * Each argument that uses the body adds one Binding to the "bindings" member, and repeated
   * addMember calls produce an array; the extraction expression rewrites the body prefix to the
   * content parameter's Java name, so content must be present.
   */
  private void addBindingAnnotation(AnnotationSpec.Builder annotationBuilder, List<Argument> arguments) {
    for (Argument argument : arguments) {
      if (DataWeaveExpressionParser.isBodyBindingUsed(argument)) {
        annotationBuilder.addMember("bindings", "$L",
            AnnotationSpec.builder(Binding.class)
                .addMember("actingParameter", "$S",
                    SdkResolverUtil.getActingParameterJavaName(argument))
                .addMember("extractionExpression", "$S",
                    SdkBodyLevelUtils.transformBodyPrefix(argument.getValue().getValue(),
                        this.content.getContentParameterJavaName()))
                .build());
      }
    }
  }

  /**
   * Default media type when the output declares none: "application/json" for GET, POST, PATCH and
   * OPTIONS, "text/plain" for the rest.
   */
  private AnnotationSpec generateDefaultMediaTypeAnnotation() {
    return AnnotationSpec.builder(org.mule.runtime.extension.api.annotation.param.MediaType.class)
        .addMember("value", "$S", operationMethodRequiresBody() ? "application/json" : "text/plain").build();
  }

  /**
   * Type arguments of the CompletionCallback: InputStream output with Object attributes when there
   * is output, Void and Void otherwise.
   */
  protected MessageOutputType getMessageOutputType() {
    if (hasOutput()) {
      return new MessageOutputType(InputStream.class, Object.class);
    } else {
      return new MessageOutputType(Void.class,
          Void.class);
    }
  }

  /**
   * True for GET, POST, PATCH and OPTIONS; it chooses the default media type and, through
   * hasOutput, whether output exists without a metadata resolver.
   */
  protected boolean operationMethodRequiresBody() {
    return operation.getHttpMethod().equals(HTTPMethod.GET) || operation.getHttpMethod()
        .equals(HTTPMethod.POST) ||
        operation.getHttpMethod().equals(HTTPMethod.PATCH) || this.operation.getHttpMethod()
        .equals(HTTPMethod.OPTIONS);
  }

  /**
   * A null voidOperation flag counts as false.
   */
  protected boolean isVoidOperation() {
    return this.operation.getVoidOperation() != null && this.operation.getVoidOperation();
  }

  protected boolean requiresMediaTypeAnnotation() {
    return hasOutput();
  }

  /**
   * A void operation never has output; otherwise output exists when a metadata resolver was built
   * or the HTTP method is one of those in operationMethodRequiresBody.
   */
  protected boolean hasOutput() {
    return !isVoidOperation() && (outputMetadataResolver != null || operationMethodRequiresBody());
  }

  @Override
  public List<SdkParameter> getAllParameters() {
    List<SdkParameter> allParameters = new ArrayList<>();
    allParameters.addAll(allUriParameters);
    allParameters.addAll(allQueryParameters);
    allParameters.addAll(allHeaders);
    allParameters.addAll(auxParameters);
    return allParameters;
  }

  public List<SdkField> getAllBodyFields() {
    return allBodyFields;
  }

  public ConnectorOperation getConnectorOperation() {
    return this.operation;
  }

  /**
   * Holds the two type arguments of the generated CompletionCallback parameter.
   */
  public static class MessageOutputType {

    private final TypeName outputType;
    private final TypeName attributeOutputType;

    public MessageOutputType(TypeName outputType, TypeName attributeOutputType) {
      this.outputType = outputType;
      this.attributeOutputType = attributeOutputType;
    }

    /**
     * Convenience constructor that turns classes into JavaPoet class names.
     */
    public MessageOutputType(Class<?> outputType,
        Class<?> attributeOutputType) {
      this(ClassName.get(outputType),
          ClassName.get(attributeOutputType));
    }

    public TypeName getOutputType() {
      return outputType;
    }

    public TypeName getAttributeOutputType() {
      return attributeOutputType;
    }
  }

  /**
   * Hook for subclasses to change which query parameters appear in the generated signatures; the
   * request builder still reads allQueryParameters.
   */
  protected List<SdkParameter> generateQueryParameters() {
    return allQueryParameters;
  }

  /**
   * Emits a new Map named parameterBindings and one put per auxiliary parameter, keyed by external
   * name with the Java parameter as value.
   */
  protected CodeBlock generateAuxParameterBindings() {
    CodeBlock.Builder builder = CodeBlock.builder();
    builder.addStatement("$1T<$2T,$3T> $4L = new $5T<>()", Map.class,
        String.class, Object.class, PARAMETER_BINDINGS_NAME, HashMap.class);
    for (SdkParameter parameter : auxParameters) {
      builder.addStatement("$L.$L($S, $L)", PARAMETER_BINDINGS_NAME, "put", parameter.getExternalName(),
          parameter.getJavaName());
    }
    return builder.build();
  }

  /**
   * Main method name, for example "getUser" plus "Main".
   */
  protected String getBaseMainMethodName() {
    return getJavaMethodName() + BASE_MAIN_METHOD_NAME;
  }

  // @formatter:off
  protected ParametersBuilder generateBaseMainMethodParameters() {
    // Same order as generateOperationMainCallParameters, so the call emitted in the base method
    // matches this signature argument by argument.
    return builder()
        .configurationParameter()
        .connectionParameter()
        .uriParameters(allUriParameters)
        .queryParameters(this.generateQueryParameters())
        .headerParameters(allHeaders)
        .auxParameters(this.auxParameters)
        .customParameterBinding()
        .contentParameter(generateContentParameters(false))
        .requestParameter()
        .configurationOverridesParameter()
        .callbackParameter(getMessageOutputType());
  }
  // @formatter:on

  protected MethodSpec generateBaseMainMethod() throws TemplatingException {
    // The main method holds the subclass body from generateOperationMethodBaseMainBody and gets
    // the same return type as the other operation methods.
    MethodSpec.Builder methodSpecBuilder = MethodSpec.methodBuilder(this.getBaseMainMethodName())
        .addModifiers(Modifier.PROTECTED);

    methodSpecBuilder.addParameters(this.generateBaseMainMethodParameters().parametersSpecList().getLeft());
    methodSpecBuilder.addCode(this.generateOperationMethodBaseMainBody());

    TypeName returnType = this.generateMethodReturn();
    if (returnType != null) {
      methodSpecBuilder.returns(returnType);
    }
    return methodSpecBuilder.build();
  }

  /**
   * Generated getter listing the request bindings; an operation without bindings gets a getter
   * returning an empty binding object.
   */
  private MethodSpec generateRequestBindingsMethod() {
    return generateRequestBindingMethod(GET_REQUEST_BINDINGS_METHOD, HttpRequestBinding.class,
        operation.getRequestBindings().orElse(null));
  }

  /**
   * Same generator used for the response bindings, with HttpResponseBinding as the result type.
   */
  private MethodSpec generateResponseBindingsMethod() {
    return generateRequestBindingMethod(GET_RESPONSE_BINDINGS_METHOD, HttpResponseBinding.class,
        operation.getResponseBindings().orElse(null));
  }

  /**
   * Emits a method that creates the binding object, adds each binding and returns it; ignored
   * bindings and those without an expression are skipped, BODY gives setBody(expr) and the others
   * give, for example, addQueryParamBinding("limit", expr), with expressions trimmed.
   */
  private MethodSpec generateRequestBindingMethod(String methodName, Class<?> builderClass, List<ParameterBinding> parameterBindings) {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(methodName)
        .addModifiers(Modifier.PROTECTED)
        .returns(builderClass)
        .addAnnotation(Override.class);

    methodBuilder.addStatement("$1T $2L = new $1T()", builderClass, PARAMETER_BINDING_LOCAL_VARIABLE);

    if (parameterBindings != null) {
      for (ParameterBinding binding : parameterBindings) {
        if (!binding.isIgnored() && binding.getExpression() != null) {
          if (binding.getParameterType().equals(ParameterType.BODY)) {
            methodBuilder.addStatement("$L.$L($S)", PARAMETER_BINDING_LOCAL_VARIABLE, ADD_BODY_BINDING_METHOD,
                binding.getExpression().trim());
          } else {
            methodBuilder.addStatement("$L.$L($S, $S)", PARAMETER_BINDING_LOCAL_VARIABLE,
                getParameterBindingAddMethodName(binding), binding.getName(), binding.getExpression().trim());
          }
        }
      }
    }
    methodBuilder.addStatement("return $1L", PARAMETER_BINDING_LOCAL_VARIABLE);
    return methodBuilder.build();
  }

  /**
   * BODY is handled by the caller, so only QUERY, HEADER and URI are expected here; any other type
   * throws IllegalArgumentException.
   */
  private String getParameterBindingAddMethodName(ParameterBinding binding) {
    switch (binding.getParameterType()) {
      case QUERY:
        return ADD_QUERY_BINDING_METHOD;
      case HEADER:
        return ADD_HEADER_BINDING_METHOD;
      case URI:
        return ADD_URI_BINDING_METHOD;
      default:
        throw new IllegalArgumentException(String
            .format("Parameter type not supported: '%s'. This is a bug.", binding.getParameterType()));
    }
  }

  /**
   * Each call returns a new builder, so lists from separate generators never share state.
   */
  protected static ParametersBuilder builder() {
    return new ParametersBuilder();
  }

  /**
   * Collects two parallel outputs: parameter specs for declarations and argument texts for calls,
   * plus the Javadoc entries; each method appends in call order, so the order of the chain is the
   * order of the generated parameters.
   */
  public static class ParametersBuilder {

    /**
     * Read when each parameter is built, so withAnnotations must be called first to affect the
     * chain.
     */
    private boolean withAnnotations;
    private Pair<ParameterSpec, CodeBlock.Builder> configuration;
    private Pair<ParameterSpec, CodeBlock.Builder> connection;
    private Pair<List<ParameterSpec>, CodeBlock.Builder> uriParameters;
    private Pair<List<ParameterSpec>, CodeBlock.Builder> queryParameters;
    private Pair<List<ParameterSpec>, CodeBlock.Builder> headerParameters;
    private Pair<List<ParameterSpec>, CodeBlock.Builder> auxParameters;
    private Pair<ParameterSpec, CodeBlock.Builder> parameterBinding;
    private Pair<List<ParameterSpec>, CodeBlock.Builder> contentParameter;
    private Pair<ParameterSpec, CodeBlock.Builder> requestParameter;
    private Pair<ParameterSpec, CodeBlock.Builder> configurationOverridesParameter;
    private Pair<ParameterSpec, CodeBlock.Builder> callbackParameter;

    /**
     * Several methods add only argument text, so this list and finalParametersString can differ in
     * length; use the string list for call arguments.
     */
    private List<ParameterSpec> finalParameters = new ArrayList<>();
    private List<String> finalParametersString = new ArrayList<>();
    private CodeBlock.Builder javaDoc = CodeBlock.builder();
    private Pair<ParameterSpec, CodeBlock.Builder> customParameterBinding;

    public ParametersBuilder() {
      this.withAnnotations = false;
    }

    public ParametersBuilder withAnnotations() {
      this.withAnnotations = true;
      return this;
    }

    /**
     * Adds a RestConfiguration parameter named config, annotated with Config when annotations are
     * enabled.
     */
    public ParametersBuilder configurationParameter() {
      ParameterSpec.Builder parameterSpecBuilder = ParameterSpec
          .builder(RestConfiguration.class, "config");
      if (this.withAnnotations) {
        parameterSpecBuilder.addAnnotation(Config.class);
      }
      ParameterSpec configParameter = parameterSpecBuilder.build();
      configuration = new ImmutablePair<>(
          configParameter,
          CodeBlock.builder()
              .add(PARAM_DOC_NAME_DESCRIPTION, configParameter.name, "the configuration to use"));
      this.finalParameters.add(configParameter);
      this.finalParametersString.add("config");
      this.javaDoc.add(this.configuration.getRight().build());
      return this;
    }

    /**
     * Adds a RestConnection parameter named connection, annotated with Connection when annotations
     * are enabled.
     */
    public ParametersBuilder connectionParameter() {
      ParameterSpec.Builder parameterSpecBuilder = ParameterSpec
          .builder(RestConnection.class, "connection");
      if (this.withAnnotations) {
        parameterSpecBuilder.addAnnotation(Connection.class);
      }
      ParameterSpec connectionParameter = parameterSpecBuilder.build();
      this.connection = new ImmutablePair<>(
          connectionParameter,
          CodeBlock.builder()
              .add(PARAM_DOC_NAME_DESCRIPTION, connectionParameter.name, "the connection to use"));
      this.finalParameters.add(connectionParameter);
      this.finalParametersString.add("connection");
      this.javaDoc.add(this.connection.getRight().build());
      return this;
    }

    /**
     * Each SdkParameter builds its own spec, with annotations when enabled; a missing or empty
     * description gives an empty Javadoc text.
     */
    public ParametersBuilder uriParameters(List<SdkParameter> allUriParameters) {
      CodeBlock.Builder javaDoc = CodeBlock.builder();
      List<ParameterSpec> parameterSpecs = new ArrayList<>();
      for (SdkParameter sdkParam : allUriParameters) {
        ParameterSpec parameterSpec = sdkParam.generateParameterParameter(this.withAnnotations).build();
        javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name, StringUtils.defaultIfEmpty(sdkParam.getDescription(),
            ""));
        parameterSpecs.add(parameterSpec);
      }
      uriParameters = new ImmutablePair<>(parameterSpecs, javaDoc);
      finalParameters.addAll(parameterSpecs);
      finalParametersString.addAll(parameterSpecs.stream().map(x -> x.name).collect(Collectors.toList()));
      this.javaDoc.add(uriParameters.getRight().build());
      return this;
    }

    /**
     * Same as uriParameters, for the query parameters list it is given.
     */
    public ParametersBuilder queryParameters(List<SdkParameter> allQueryParameters) {
      CodeBlock.Builder javaDoc = CodeBlock.builder();
      List<ParameterSpec> parameterSpecs = new ArrayList<>();
      for (SdkParameter sdkParam : allQueryParameters) {
        ParameterSpec parameterSpec = sdkParam.generateParameterParameter(this.withAnnotations).build();
        javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name, StringUtils.defaultIfEmpty(sdkParam.getDescription(),
            ""));
        parameterSpecs.add(parameterSpec);
      }
      queryParameters = new ImmutablePair<>(parameterSpecs, javaDoc);
      finalParameters.addAll(parameterSpecs);
      finalParametersString.addAll(parameterSpecs.stream().map(x -> x.name).collect(Collectors.toList()));
      this.javaDoc.add(queryParameters.getRight().build());
      return this;
    }

    /**
     * Adds a raw Map parameter and its name, with no Javadoc entry; the URI and header map methods
     * below do the same.
     */
    public ParametersBuilder queryParametersMap() {

      ParameterSpec.Builder paramSpecBuilder = ParameterSpec.builder(Map.class,
          QUERY_PARAMS_MAP);

      finalParameters.add(paramSpecBuilder.build());
      finalParametersString.add(QUERY_PARAMS_MAP);

      return this;
    }

    public ParametersBuilder uriParametersMap() {

      ParameterSpec.Builder paramSpecBuilder = ParameterSpec.builder(Map.class,
          URI_PARAMS_MAP);

      finalParameters.add(paramSpecBuilder.build());
      finalParametersString.add(URI_PARAMS_MAP);

      return this;
    }

    public ParametersBuilder headerParametersMap() {

      ParameterSpec.Builder paramSpecBuilder = ParameterSpec.builder(Map.class,
          HEADER_PARAMS_MAP);

      finalParameters.add(paramSpecBuilder.build());
      finalParametersString.add(HEADER_PARAMS_MAP);

      return this;
    }

    /**
     * Adds an HttpRequestBinding parameter named requestBindings, with no Javadoc entry.
     */
    public ParametersBuilder requestBindingParameter() {

      ParameterSpec.Builder paramSpecBuilder = ParameterSpec.builder(HttpRequestBinding.class,
          REQUEST_BINDINGS_NAME);

      finalParameters.add(paramSpecBuilder.build());
      finalParametersString.add(REQUEST_BINDINGS_NAME);

      return this;
    }

    /**
     * Adds argument text only, a call to the generated getRequestBindings(), for call sites inside
     * the base class.
     */
    public ParametersBuilder requestBindingMethod() {
      finalParametersString.add(GET_REQUEST_BINDINGS_METHOD + "()");

      return this;
    }

    /**
     * Argument text only, passing an empty map in place of a real argument.
     */
    public ParametersBuilder emptyMapParameter() {
      finalParametersString.add("java.util.Collections.emptyMap()");

      return this;
    }

    /**
     * Argument text only, passing null in place of a real argument.
     */
    public ParametersBuilder nullParameter() {
      finalParametersString.add("null");

      return this;
    }

    /**
     * Same as uriParameters, for headers.
     */
    public ParametersBuilder headerParameters(List<SdkParameter> allHeaders) {
      CodeBlock.Builder javaDoc = CodeBlock.builder();
      List<ParameterSpec> parameterSpecs = new ArrayList<>();
      for (SdkParameter sdkParam : allHeaders) {
        ParameterSpec parameterSpec = sdkParam.generateParameterParameter(this.withAnnotations).build();
        javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name, StringUtils.defaultIfEmpty(sdkParam.getDescription(),
            ""));
        parameterSpecs.add(parameterSpec);
      }
      headerParameters = new ImmutablePair<>(parameterSpecs, javaDoc);
      finalParameters.addAll(parameterSpecs);
      finalParametersString.addAll(parameterSpecs.stream().map(x -> x.name).collect(Collectors.toList()));
      this.javaDoc.add(headerParameters.getRight().build());
      return this;
    }

    /**
     * Same as uriParameters, for auxiliary parameters.
     */
    public ParametersBuilder auxParameters(List<SdkParameter> auxParameters) {
      CodeBlock.Builder javaDoc = CodeBlock.builder();
      List<ParameterSpec> parameterSpecs = new ArrayList<>();
      for (SdkParameter sdkParam : auxParameters) {
        ParameterSpec parameterSpec = sdkParam.generateParameterParameter(this.withAnnotations).build();
        javaDoc.add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name, StringUtils.defaultIfEmpty(sdkParam.getDescription(),
            ""));
        parameterSpecs.add(parameterSpec);
      }
      this.auxParameters = new ImmutablePair<>(parameterSpecs, javaDoc);
      finalParameters.addAll(parameterSpecs);
      finalParametersString.addAll(parameterSpecs.stream().map(x -> x.name).collect(Collectors.toList()));
      this.javaDoc.add(this.auxParameters.getRight().build());
      return this;
    }

    /**
     * Adds a Map<String, Object> parameter named parameterBindings, with a Javadoc entry.
     */
    public ParametersBuilder parameterBinding() {
      ParameterSpec.Builder parameterBindingsSpec = ParameterSpec
          .builder(ParameterizedTypeName.get(ClassName.get(Map.class), TypeName.get(String.class),
              TypeName.get(Object.class)), PARAMETER_BINDINGS_NAME);
      ParameterSpec parameterSpec = parameterBindingsSpec.build();
      parameterBinding = new ImmutablePair<>(parameterSpec,
          CodeBlock.builder().add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name,
              "Map that contains auxiliary parameters defined in operation"));
      finalParameters.add(parameterSpec);
      finalParametersString.add(PARAMETER_BINDINGS_NAME);
      javaDoc.add(parameterBinding.getRight().build());
      return this;
    }

    /**
     * Adds a Map<String, Object> parameter named customParameterBindings; the base method declares
     * a local of this name before calling the main method.
     */
    public ParametersBuilder customParameterBinding() {
      ParameterSpec.Builder parameterBindingsSpec = ParameterSpec
          .builder(ParameterizedTypeName.get(ClassName.get(Map.class), TypeName.get(String.class),
               TypeName.get(Object.class)), CUSTOM_PARAMETER_BINDINGS_NAME);
      ParameterSpec parameterSpec = parameterBindingsSpec.build();
      customParameterBinding = new ImmutablePair<>(parameterSpec,
          CodeBlock.builder().add(PARAM_DOC_NAME_DESCRIPTION, parameterSpec.name,
              "Map that contains custom parameters defined in operation customization"));
      finalParameters.add(parameterSpec);
      finalParametersString.add(CUSTOM_PARAMETER_BINDINGS_NAME);
      javaDoc.add(customParameterBinding.getRight().build());
      return this;
    }

    /**
     * A null pair leaves both lists and the Javadoc unchanged, which is how operations without
     * content drop the argument.
     */
    public ParametersBuilder contentParameter(
        Pair<List<ParameterSpec>, CodeBlock.Builder> parameters) {
      if (parameters != null) {
        contentParameter = new ImmutablePair<>(parameters.getLeft(),
            CodeBlock.builder().add(parameters.getRight().build()));
        finalParameters.addAll(parameters.getLeft());
        finalParametersString.addAll(parameters.getLeft().stream().map(x -> x.name).collect(Collectors.toList()));
        javaDoc.add(contentParameter.getRight().build());
      }
      return this;
    }

    /**
     * Adds a RequestParameters parameter; with annotations it gets ParameterGroup whose name is
     * the bare identifier REQUEST_PARAMETERS_GROUP_NAME, resolved through the static import in the
     * implementation file.
     */
    public ParametersBuilder requestParameter() {
      ParameterSpec.Builder parameterSpecBuilder = ParameterSpec
          .builder(RequestParameters.class, "parameters");
      if (this.withAnnotations) {
        AnnotationSpec parameterGroupAnnotation = AnnotationSpec.builder(ParameterGroup.class)
            .addMember("name", REQUEST_PARAMETERS_GROUP_NAME).build();
        parameterSpecBuilder.addAnnotation(parameterGroupAnnotation);
      }
      ParameterSpec requestParameter = parameterSpecBuilder.build();
      this.requestParameter = new ImmutablePair<>(
          requestParameter,
          CodeBlock.builder()
              .add(PARAM_DOC_NAME_DESCRIPTION, requestParameter.name,
                  "the {@link " + ((ClassName) requestParameter.type).simpleName() + "}"));
      finalParameters.add(requestParameter);
      finalParametersString.add("parameters");
      javaDoc.add(this.requestParameter.getRight().build());
      return this;
    }

    /**
     * Adds a ConfigurationOverrides parameter named overrides, grouped under CONNECTOR_OVERRIDES
     * when annotations are enabled; the generated setBody call reads its streaming type.
     */
    public ParametersBuilder configurationOverridesParameter() {

      ParameterSpec.Builder parameterSpecBuilder = ParameterSpec
          .builder(ConfigurationOverrides.class, "overrides");

      if (this.withAnnotations) {
        AnnotationSpec parameterGroupAnnotation = AnnotationSpec.builder(ParameterGroup.class)
            .addMember("name", CONNECTOR_OVERRIDES).build();
        parameterSpecBuilder.addAnnotation(parameterGroupAnnotation);
      }

      ParameterSpec configurationOverride = parameterSpecBuilder.build();

      configurationOverridesParameter = new ImmutablePair<>(configurationOverride,
          CodeBlock.builder()
              .add(PARAM_DOC_NAME_DESCRIPTION, configurationOverride.name,
             "the {@link ConfigurationOverrides}"));

      finalParameters.add(configurationOverride);
      finalParametersString.add("overrides");
      javaDoc.add(configurationOverridesParameter.getRight().build());

      return this;

    }

    /**
     * Adds a CompletionCallback parameter typed by the output type pair; it is never annotated and
     * is named callback, which the catch clauses in the base method use.
     */
    public ParametersBuilder callbackParameter(MessageOutputType messageOutputType) {

      ParameterSpec completionCallbackParameter =
          ParameterSpec.builder(
              ParameterizedTypeName.get(
                  ClassName.get(CompletionCallback.class),
                  messageOutputType.getOutputType(),
                  messageOutputType.getAttributeOutputType()),
              "callback")
              .build();

      callbackParameter = new ImmutablePair<>(completionCallbackParameter,
          CodeBlock.builder()
              .add(PARAM_DOC_NAME_DESCRIPTION, completionCallbackParameter.name,
                  "the operation's {@link CompletionCallback}"));
      finalParameters.add(completionCallbackParameter);
      finalParametersString.add("callback");
      javaDoc.add(callbackParameter.getRight().build());
      return this;
    }

    /**
     * Argument text only, a call to getExpressionLanguage() in the generated class.
     */
    public ParametersBuilder expressionLanguageMethod() {
      finalParametersString.add("getExpressionLanguage()");
      return this;
    }

    /**
     * Adds an ExpressionLanguage parameter named expressionLanguage, with no Javadoc entry.
     */
    public ParametersBuilder expressionLanguageParameter() {

      ParameterSpec.Builder paramSpecBuilder = ParameterSpec.builder(ExpressionLanguage.class,
           EXPRESSION_LANGUAGE);

      finalParameters.add(paramSpecBuilder.build());
      finalParametersString.add(EXPRESSION_LANGUAGE);

      return this;
    }

    /**
     * Returns the builder's own list and Javadoc builder inside the pair, so later calls on this
     * builder would change what was returned.
     */
    public Pair<List<ParameterSpec>, CodeBlock.Builder> parametersSpecList() {
      return new ImmutablePair<>(finalParameters, javaDoc);
    }

    public List<String> parametersSpecStringList() {
      return finalParametersString;
    }
  }
}
