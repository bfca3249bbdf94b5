/*
 * Generates, through JavaPoet, the Java source of a connector operation that returns a
 * PagingProvider of TypedValue<String> pages instead of a single response. The generated operation
 * method collects its query, URI and header arguments into maps and calls a base main method. That
 * method wraps the binding maps in References, builds a requestFactory lambda that calls the
 * generated request-builder method for each connection, and hands the factory to the generated
 * paging-provider method. A public external method rebuilds the same maps from request bindings
 * and generated default-value fields, then follows the same base main path.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.operation;

import com.garletia.connectivity.rest.commons.api.binding.ParameterBinding;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.StreamUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.ArrayTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.garletia.connectivity.rest.sdk.templating.sdk.util.TypeDefinitionUtil;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.lang.model.element.Modifier;

import org.apache.commons.lang3.tuple.Pair;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.Reference;
import org.mule.runtime.extension.api.annotation.Ignore;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;
import org.mule.runtime.http.api.HttpConstants;

/**
 * <p>
 * This class represents an abstract operation that implements and follow any
 * pagination strategy
 */
public abstract class AbstractSdkPaginationOperation extends AbstractSdkOperation
    implements SdkPaginationStrategy {

  /**
   * Read from the operation in the constructor. Its parameter name decides which query parameter
   * is left out of the maps, and its response expression becomes the payload expression.
   */
  private final Pagination pagination;

  /**
   * Suffix added to getJavaMethodName() to name the generated request-builder method; for a Java
   * method name "listUsers" the generated method is listUsersRequestBuilderMain.
   */
  private static final String BASE_REQUEST_BUILDER_MAIN_METHOD_NAME =
      "RequestBuilderMain";
  /**
   * Suffix for the generated paging-provider method name, built the same way as the
   * request-builder name.
   */
  private static final String BASE_PAGING_PROVIDER_MAIN_METHOD_NAME =
      "PagingProviderMain";
  /**
   * Name of the Function<RestConnection, RestRequestBuilder> local in the base main body and of
   * the matching parameter of the paging-provider method; both sides read this constant, so the
   * call and the signature agree.
   */
  private static final String PARAMETER_REQUEST_FACTORY = "requestFactory";
  /**
   * Name of the generated int field that holds the starting paging value. The paging provider
   * constructor receives it, and the operation method overwrites it when the subclass externalizes
   * the paging parameter.
   */
  protected static final String DEFAULT_PAGING_PARAMETER =
      "defaultPagingParameter";
  /**
   * Local names of the Reference wrappers around the two binding maps; the request factory lambda
   * reads them with get() instead of the raw parameters.
   */
  private static final String PARAMETERS_BINDINGS_REF_NAME = "parameterBindingsRef";
  private static final String CUSTOM_PARAMETERS_BINDINGS_REF_NAME = "customParameterBindingsRef";
  /**
   * Names of the generated private methods that build the default query, URI and header maps from
   * fields; the external paging-provider body calls them with the lists held by the request
   * bindings.
   */
  private static final String INITIALISE_QUERY_PARAMS = "initMappedQueryParams";
  private static final String INITIALISE_URI_PARAMS = "initMappedUriParams";
  private static final String INITIALISE_HEADER_PARAMS = "initMappedHeaderParams";
  /**
   * Suffixes that turn a parameter's Java name into its default-value field name. The field
   * declaration and the init method that reads it both append the same suffix, so changing one
   * without the other leaves the generated source referring to a missing field.
   */
  private static final String DEFAULT_QUERY_PARAM_NAME_CONVENTION =
      "DefaultQueryParam";
  private static final String DEFAULT_URI_PARAM_NAME_CONVENTION =
      "DefaultUriParam";
  private static final String DEFAULT_HEADER_PARAM_NAME_CONVENTION =
      "DefaultHeaderParam";
  /**
   * Names of the RestRequestBuilder methods chained in the generated request-builder body to
   * attach each map.
   */
  private static final String ADD_URI_PARAMS_METHOD_NAME = "addUriParams";
  private static final String ADD_QUERY_PARAMS_METHOD_NAME = "addQueryParams";
  private static final String ADD_HEADER_PARAMS_METHOD_NAME = "addHeaderParams";
  /**
   * Generated-code method that every init method returns through, receiving the default map and
   * the binding list.
   */
  private static final String FILTER_PARAMETERS_BOUND_METHOD =
      "filterParametersAlreadyBound";
  /**
   * Parameter names of the three init methods; each receives the list of ParameterBinding of its
   * own kind.
   */
  private static final String QUERY_PARAMS_REQUEST_BINDING =
      "queryParamsRequestBinding";
  private static final String URI_PARAMS_REQUEST_BINDING =
      "uriParamsRequestBinding";
  private static final String HEADER_PARAMS_REQUEST_BINDING =
      "headerParamsRequestBinding";

  /**
   * Constructor of a {@link AbstractSdkPaginationOperation}
   * 
   * @param outputDir        The output directory of the SDK project
   * @param connectorModel   The connector model view
   * @param sdkConnector     The connector definition view
   * @param operation        The operation definition from the connector model
   * @param runConfiguration The run configuration parameters
   * @throws TemplatingException If an exception occurs while generating the
   *                             operation.
   */
  public AbstractSdkPaginationOperation(Path outputDir,
                                        ConnectorModel connectorModel,
                                        SdkConnector sdkConnector,
                                        ConnectorOperation operation,
                                        RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, sdkConnector, operation, runConfiguration);
    this.pagination = operation.getPagination();
  }

  public Pagination getPagination() {
    return pagination;
  }

  @Override
  protected void generateOperationMethodsFlow(TypeSpec.Builder operationClass)
      throws TemplatingException {
    // Adds the methods in call order: base main, the request-builder method it reaches through the
    // factory, the paging-provider method it returns, then the external entry point. Java resolves
    // these calls by name, so the order only shapes the layout of the generated class.
    operationClass.addMethod(generateBaseMainMethod());
    operationClass.addMethod(generateRequestBuilderMainMethod());
    operationClass.addMethod(generatePagingProviderMainMethod());
    operationClass.addMethod(getExternalPagingProvider());
  }

  protected MethodSpec getExternalPagingProvider() throws TemplatingException {
    // The name is "get", plus the upper-camel form of the operation's internal name, plus
    // "ExternalPagingProvider". The other generated methods derive their names from
    // getJavaMethodName() instead.
    MethodSpec.Builder methodSpecBuilder = MethodSpec.methodBuilder("get" + JavaUtils.getJavaUpperCamelNameFromXml(operation.getInternalName()) + "ExternalPagingProvider");
    methodSpecBuilder.addModifiers(Modifier.PUBLIC);
    // The Mule SDK skips methods marked @Ignore when building the extension model, so this public
    // method is not exposed as an operation.
    methodSpecBuilder.addAnnotation(Ignore.class);
    // Only the parameter specs are used. The signature carries config, parameterBindings,
    // requestBindings, overrides and expressionLanguage, so query, URI and header values come from
    // requestBindings and the default fields rather than from arguments.
    methodSpecBuilder.addParameters(generateExternalPagingProviderMethodParameters().parametersSpecList().getLeft());
    methodSpecBuilder.addCode(generateExternalPagingProviderMethodBaseMainBody());
    TypeName returnType = generateMethodReturn();
    if (returnType != null) {
      methodSpecBuilder.returns(returnType);
    }
    return methodSpecBuilder.build();
  }

  /**
   * Appends withResponseBinding only when the operation declares a non-empty set of response
   * bindings. It always closes the statement with a semicolon, so callers that build with add()
   * must not add their own terminator.
   */
  protected void addResponseBindings(CodeBlock.Builder block) {
    if (operation.getResponseBindings().isPresent() && !operation.getResponseBindings().get().isEmpty()) {
      block.add(".withResponseBinding(getResponseBindings())");
    }
    block.add(";");
  }
  
  @Override
  public CodeBlock getPagingMethodOperation()
      throws TemplatingException {
  	CodeBlock.Builder block = CodeBlock.builder();
    // Constructor arguments, in order: pagination parameter name as a string literal, the
    // defaultPagingParameter field, the request factory, expressionLanguage, the payload
    // expression as a string literal, the media type resolved from config, both binding maps, and
    // the response timeout from overrides. add() is used rather than addStatement() so the
    // response binding call can be chained before the semicolon.
    block.add("return new $T($S, $L, $L, $L, $S,  resolveDefaultResponseMediaType(config), $L, $L, overrides.getResponseTimeoutAsMillis())",
                   getPagingProviderClass(),
                   pagination.getPaginationParameter(),
                   DEFAULT_PAGING_PARAMETER,
                   PARAMETER_REQUEST_FACTORY,
                   "expressionLanguage",
                   getPayloadExpression(),
                   "parameterBindings",
                   "customParameterBindings");
    addResponseBindings(block);
    return block.build();
  }

  /**
   * Takes the first query parameter whose external name matches the pagination parameter ignoring
   * case, so "Offset" matches pagination parameter "offset". If nothing matches, for example
   * pagination "offset" with only "limit" declared, a TemplatingException is thrown.
   */
  protected SdkParameter getPagingParameter()
      throws TemplatingException {
    return allQueryParameters.stream()
        .filter(x -> x.getExternalName()
            .equalsIgnoreCase(pagination.getPaginationParameter()))
        .findFirst()
        .orElseThrow(() -> new TemplatingException("Could not get paging parameter, this is a bug."));
  }

  @Override
  public TypeName generateMethodReturn() {
    // The operation method, the paging-provider method and the external method all return this
    // same PagingProvider<RestConnection, TypedValue<String>> type.
    return ParameterizedTypeName
        .get(ClassName.get(PagingProvider.class),
             TypeName.get(RestConnection.class),
             ParameterizedTypeName
                 .get(TypedValue.class, String.class));
  }

  @Override
  protected MessageOutputType getMessageOutputType() {
    // Output is described as List<String> with Void attributes, the element type the paging
    // provider streams, rather than the PagingProvider itself.
    ParameterizedTypeName parameterizedTypeName =
        ParameterizedTypeName.get(List.class, String.class);
    TypeName attribute = TypeName.get(Void.class);
    return new MessageOutputType(parameterizedTypeName, attribute);
  }

  @Override
  protected ParametersBuilder generateBaseMainMethodParameters() {
    // Signature of the base main method. Its order must match generateOperationMainCallParameters
    // and generateExternalPagingProviderMethodMainCallParameters, which build their argument lists
    // by position. Content parameters are generated without annotations (false).
    return AbstractSdkOperation.builder()
        .configurationParameter()
        .uriParametersMap()
        .queryParametersMap()
        .headerParametersMap()
        .parameterBinding()
        .customParameterBinding()
        .requestBindingParameter()
        .contentParameter(generateContentParameters(false))
        .requestParameter()
        .configurationOverridesParameter()
        .expressionLanguageParameter();
  }

  @Override
  protected Pair<List<ParameterSpec>, CodeBlock.Builder> generateOperationImplementationMethodParameters() {
    // Annotated signature for the implementation method. Unlike the base main method, it takes
    // each parameter separately, with the full query set from generateQueryParameters and content
    // with annotations (true).
    return AbstractSdkOperation.builder()
        .withAnnotations()
        .configurationParameter()
        .uriParameters(allUriParameters)
        .queryParameters(generateQueryParameters())
        .headerParameters(allHeaders)
        .auxParameters(auxParameters)
        .contentParameter(generateContentParameters(true))
        .requestParameter()
        .configurationOverridesParameter()
        .parametersSpecList();
  }

  @Override
  public CodeBlock generateOperationMethodBaseMainBody() throws TemplatingException {
    CodeBlock.Builder paginationBody = CodeBlock.builder();

    // The References must be declared before the lambda, because the lambda body refers to
    // parameterBindingsRef and customParameterBindingsRef by name.
    paginationBody.add(toCursorProviderVariables());

    // The lambda defers request building: the request-builder method runs each time the paging
    // provider invokes the factory with a connection, not once when the operation is called.
    paginationBody.addStatement("$T<$T,$T> $L = connection -> $L",
                                Function.class,
                                RestConnection.class,
                                RestRequestBuilder.class,
                                PARAMETER_REQUEST_FACTORY,
                                generateRequestBuilderMainCall());
    // Ends the body by returning whatever the paging-provider method builds from the factory and
    // the raw binding maps.
    paginationBody.add(generatePagingProviderCall());
    return paginationBody.build();
  }

  private CodeBlock toCursorProviderVariables() {
    CodeBlock.Builder builder = CodeBlock.builder();
    // Generates, for example, Reference<Map> parameterBindingsRef = new
    // Reference<>(StreamUtils.resolveCursorProvider(parameterBindings)); Map is emitted without
    // type arguments.
    builder.addStatement("$1T<$2T> $3L = new $1T<>($4T.resolveCursorProvider($5L))",
        Reference.class, Map.class,
        PARAMETERS_BINDINGS_REF_NAME, StreamUtils.class, "parameterBindings");
    builder.addStatement("$1T<$2T> $3L = new $1T<>($4T.resolveCursorProvider($5L))",
        Reference.class, Map.class,
        CUSTOM_PARAMETERS_BINDINGS_REF_NAME, StreamUtils.class, "customParameterBindings");
    return builder.build();
  }

  /**
   * Subclasses decide whether the operation's own pagination query parameter seeds the paging
   * value. When this returns true and such a parameter exists, a defaultPagingParameter field is
   * generated and the operation method assigns it.
   */
  protected abstract boolean externalizePagingParam();
  
  @Override
  public CodeBlock generateOperationMainCall(TypeName responseBuilder) {
  	  // Generated operation body: binds the aux parameters, fills three maps, optionally seeds the
  	  // paging field, and returns the base main result.
  	  CodeBlock.Builder builder = CodeBlock.builder();
  	  List<String> params = generateOperationMainCallParameters();
  	  builder.add(generateAuxParameterBindings());
  	  
  	  builder.addStatement("$T<$T, $T> $L = new $T<>()", Map.class, String.class, Object.class,
           "queryParams", HashMap.class);
      // Leaves out the query parameter defined in pagination, so only the paging provider sets it.
      // With "offset" as the pagination parameter and "limit" as another query parameter, only
      // "limit" is put.
      for (SdkParameter parameter : allQueryParameters.stream().filter(sdkParameter -> !isQueryParamDefinedInPagination(sdkParameter.getExternalName())).collect(Collectors.toList())) {
        // The key is the external name as a string literal, and the value is the expression
        // getParameterValueStatement builds for that parameter.
        builder.addStatement("$L.put(\"" + parameter.getExternalName() + "\"," + getParameterValueStatement(parameter) + ")",
            "queryParams");
      }
      builder.addStatement("$T<$T, $T> $L = new $T<>()", Map.class, String.class, Object.class,
          "uriParams", HashMap.class);
      // Every URI parameter goes in; pagination filtering applies only to query parameters.
      for (SdkParameter parameter : allUriParameters) {
        builder.addStatement("$L.put(\"" + parameter.getExternalName() + "\"," + getParameterValueStatement(parameter) + ")",
            "uriParams");
      }

      builder.addStatement("$T<$T, $T> $L = new $T<>()", Map.class, String.class, Object.class,
          "headerParams", HashMap.class);
      // Every header goes in, keyed by its external name.
      for (SdkParameter parameter : allHeaders) {
        builder.addStatement("$L.put(\"" + parameter.getExternalName() + "\"," + getParameterValueStatement(parameter) + ")",
            "headerParams");
      }
      // If the pagination param is defined within the parameters, assign it to the default paging parameter
      if (getPagingParameterDefinedInPagination().isPresent() && externalizePagingParam()) {
          // Copies the argument into the instance field, so this call's value becomes the starting
          // value the paging provider receives through defaultPagingParameter. Being a field, the
          // value stays on the instance after the call returns.
          builder.addStatement("$L = " + getPagingParameterDefinedInPagination().get().getJavaName(),
                  DEFAULT_PAGING_PARAMETER);
      }
      
      // Arguments are joined with ", " in the order of generateOperationMainCallParameters.
      builder.addStatement("$L $L($L)", "return", getBaseMainMethodName(), params.stream().collect(
									Collectors.joining(", ")));

      return builder.build();
    }
    
    private Optional<SdkParameter> getPagingParameterDefinedInPagination() {
      // Yields the first query parameter that isQueryParamDefinedInPagination accepts, or an empty
      // Optional. When empty, no paging field is generated and no assignment is emitted.
      return allQueryParameters.stream().filter(x -> isQueryParamDefinedInPagination(x.getExternalName())).findFirst();
    }
    
    @Override
    protected List<String> generateOperationMainCallParameters() {
      // Same positional order as the base main signature. Request bindings and expression language
      // use their method forms, because the generated operation method has neither as a parameter.
      return AbstractSdkOperation.builder()
          .configurationParameter()
          .uriParametersMap()
          .queryParametersMap()
          .headerParametersMap()
          .parameterBinding()
          .customParameterBinding()
          .requestBindingMethod()
          .contentParameter(generateContentParameters(false))
          .requestParameter()
          .configurationOverridesParameter()
          .expressionLanguageMethod()
          .parametersSpecStringList();
    }

    private List<String> generateExternalPagingProviderMethodMainCallParameters() {
      // Arguments for the external path in base main order: an empty map stands where the custom
      // bindings go, and nullParameter supplies a null argument in place of a value the operation
      // method would pass.
      return AbstractSdkOperation.builder()
              .configurationParameter()
              .uriParametersMap()
              .queryParametersMap()
              .headerParametersMap()
              .parameterBinding()
              .emptyMapParameter()
              .requestBindingParameter()
              .nullParameter()
              .configurationOverridesParameter()
              .expressionLanguageParameter()
              .parametersSpecStringList();
    }

    private AbstractSdkOperation.ParametersBuilder generateExternalPagingProviderMethodParameters() {
      // Public signature of the external method; the maps are built inside its body from
      // requestBindings.
      return AbstractSdkOperation.builder()
              .configurationParameter()
              .parameterBinding()
              .requestBindingParameter()
              .configurationOverridesParameter()
              .expressionLanguageParameter();
    }

    private CodeBlock generateExternalPagingProviderMethodBaseMainBody() throws TemplatingException {
      CodeBlock.Builder paginationBody = CodeBlock.builder();
      // Each map comes from an init method applied to the matching list in requestBindings, so
      // defaults from fields are merged with whatever filterParametersAlreadyBound keeps. The
      // paging field is not assigned here, so the provider starts from the field's current value:
      // its initializer, or the value last set by the operation method on the same instance.
      paginationBody.addStatement("$T<$T, $T> $L = $L($L.$L)", Map.class, String.class, Object.class,
              "queryParams", INITIALISE_QUERY_PARAMS, "requestBindings", "getQueryParams()");
      paginationBody.addStatement("$T<$T, $T> $L = $L($L.$L)", Map.class, String.class, Object.class,
              "uriParams", INITIALISE_URI_PARAMS, "requestBindings", "getUriParams()");
      paginationBody.addStatement("$T<$T, $T> $L = $L($L.$L)", Map.class, String.class, Object.class,
              "headerParams", INITIALISE_HEADER_PARAMS, "requestBindings", "getHeaders()");
      List<String> params = generateExternalPagingProviderMethodMainCallParameters();
      paginationBody.addStatement("$L $L($L)", "return", getBaseMainMethodName(), params.stream().collect(
              Collectors.joining(", ")));
      return paginationBody.build();
    }

  @Override
  protected MethodSpec generateOperationBaseMethod() throws TemplatingException {
    // Protected operation method named by getJavaMethodName(), returning the PagingProvider type.
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(this
        .getJavaMethodName())
        .addModifiers(Modifier.PROTECTED);
    // Only the parameter specs are used; the CodeBlock.Builder half of the pair is discarded.
    Pair<List<ParameterSpec>, CodeBlock.Builder> parameters =
        AbstractSdkOperation.builder()
            .configurationParameter()
            .uriParameters(allUriParameters)
            .queryParameters(generateQueryParameters())
            .headerParameters(allHeaders)
            .auxParameters(auxParameters)
            .contentParameter(generateContentParameters(false))
            .requestParameter()
            .configurationOverridesParameter()
            .parametersSpecList();

    methodBuilder.addParameters(parameters.getLeft());

    TypeName returnType = this.generateMethodReturn();

    // Declares an empty customParameterBindings local before the main call code, which passes that
    // name to base main even though the operation method has no such parameter.
    methodBuilder.addStatement("$1T<$2T,$3T> $4L = new $5T<>()", Map.class, String.class, Object.class,
        "customParameterBindings", HashMap.class);
    
    methodBuilder.addCode(generateOperationMainCall(returnType));

    if (returnType != null) {
      methodBuilder.returns(returnType);
    }
    return methodBuilder.build();
  }

  private String getRequestBuilderMainName() {
    // For example "listUsers" becomes "listUsersRequestBuilderMain"; the call in the factory
    // lambda and the method declaration both use this.
    return this.getJavaMethodName() + BASE_REQUEST_BUILDER_MAIN_METHOD_NAME;
  }

  private String getPagingProviderMainName() {
    // Shared by generatePagingProviderCall and generatePagingProviderMainMethod, so the call and
    // the declaration agree.
    return this.getJavaMethodName() + BASE_PAGING_PROVIDER_MAIN_METHOD_NAME;
  }
  
  private void generateDefaultPagingParameterAttributeWithDefaultValue(List<FieldSpec> defaultValues) 
  {
    // Same lookup as the operation body uses, so the field exists exactly when that body assigns
    // it.
    Optional<SdkParameter> pagingParameter = getPagingParameterDefinedInPagination();
    if (pagingParameter.isPresent() && externalizePagingParam()) {
      // The field is int, regardless of the parameter's declared type.
      FieldSpec.Builder fieldSpecBuilder = FieldSpec.builder(int.class, DEFAULT_PAGING_PARAMETER, Modifier.PRIVATE);

      // A default of "10" gives initializer 10. A null or empty default, or one Integer.parseInt
      // rejects such as "abc" or "1.5", leaves the field without an initializer, so Java starts it
      // at 0.
      if (pagingParameter.get().getDefaultValue() != null && !pagingParameter.get().getDefaultValue().isEmpty()) {
        try {
          fieldSpecBuilder.initializer("$L", Integer.parseInt(pagingParameter.get().getDefaultValue()));
        } catch (Exception ignored) {}
      }
      defaultValues.add(fieldSpecBuilder.build());
    }
  }

  private void generateHttpParametersAttributesWithDefaultValue( List<Parameter> parameters,
                                                                 String defaultNamingConvention,
                                                                 List<FieldSpec> defaultValues )
  {
      // One private field per parameter, typed from getParameterPrimitiveJavaType and named by
      // Java name plus the convention suffix. The type is computed first, so an array-typed
      // parameter throws before any naming happens.
      for ( Parameter param : parameters ) {
        FieldSpec.Builder fieldSpecBuilder = FieldSpec.builder(
                getParameterPrimitiveJavaType(param.getTypeDefinition()),
                JavaUtils.getParameterJavaName(param.getExternalName(),
                            param.getTypeDefinition() instanceof ArrayTypeDefinition) +
                        defaultNamingConvention,
                Modifier.PRIVATE);

        // Null or empty defaults produce a field with no initializer, which holds the type's
        // default, such as null for String.
        if (param.getDefaultValue() != null && !param.getDefaultValue().isEmpty() ) {
          Type javaType = getParameterPrimitiveJavaType(param.getTypeDefinition());
          // Number subtypes get an unquoted literal, so an Integer default "25" gives = 25. Any
          // other type gets a quoted literal, so "json" gives = "json".
          if (javaType instanceof Class && Number.class.isAssignableFrom((Class<?>) javaType)) {
            fieldSpecBuilder.initializer("$L", param.getDefaultValue());
          } else {
            fieldSpecBuilder.initializer("$S", param.getDefaultValue());
          }
        }
        defaultValues.add(fieldSpecBuilder.build());
      }
  }

  private List<FieldSpec> generateAttributesDefaultValue() throws TemplatingException {
    // Field order: the paging field first, then query fields without the pagination parameter,
    // then URI fields, then header fields. These come from the operation model, while
    // generateInstanceMethods reads the Sdk parameter lists; both sides must produce the same
    // names so each put finds its field.
    List<FieldSpec> defaultValues = new ArrayList<>();
    generateDefaultPagingParameterAttributeWithDefaultValue(defaultValues);
    generateHttpParametersAttributesWithDefaultValue(operation.getQueryParameters().stream()
            .filter(sdkParameter -> !isQueryParamDefinedInPagination(sdkParameter.getExternalName())).collect(Collectors.toList()),
            DEFAULT_QUERY_PARAM_NAME_CONVENTION,
            defaultValues);
    generateHttpParametersAttributesWithDefaultValue(operation.getUriParameters(),
            DEFAULT_URI_PARAM_NAME_CONVENTION,
            defaultValues);
    generateHttpParametersAttributesWithDefaultValue(operation.getHeaders(),
            DEFAULT_HEADER_PARAM_NAME_CONVENTION,
            defaultValues);
    return defaultValues;
  }

  private static Type getParameterPrimitiveJavaType(TypeDefinition typeDefinition) {
    // Array types throw IllegalArgumentException. Every query, URI and header parameter passed to
    // the field generator goes through here, so one array-typed parameter stops generation.
    if (typeDefinition instanceof ArrayTypeDefinition) {
      throw new IllegalArgumentException("Type is not primitive. Should handle arrays in templating. This is a bug.");
    } else {
      return TypeDefinitionUtil.getJavaType(typeDefinition);
    }
  }

  /**
   * Generates default uri, query and header parameters if they arent initialized
   */
  private MethodSpec generateHttpDefaultMap(String methodName,
                                            String map,
                                            String nameConvention,
                                            List<SdkParameter> parameters,
                                            String parameterBinding)
      throws TemplatingException {
    // Private, returning a raw Map, with a single List<ParameterBinding> parameter named by the
    // parameterBinding argument.
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(methodName)
        .addModifiers(Modifier.PRIVATE).returns(Map.class);
    methodBuilder.addParameters(Collections.singleton(
                                                      ParameterSpec.builder(ParameterizedTypeName
                                                          .get(ClassName.get(List.class), TypeName
                                                              .get(ParameterBinding.class)),
                                                                            parameterBinding)
                                                          .build()));

    //Generate population of parameters
    methodBuilder.addStatement("$T<$T, $T> $L = new $T<>()", Map.class, String.class, Object.class,
                               map, HashMap.class);
    // Each entry is map.put("<external name>", <Java name><suffix>), reading the field that
    // generateHttpParametersAttributesWithDefaultValue declared for the same parameter.
    for (SdkParameter param : parameters) {
      methodBuilder.addStatement("$L.put(\"" + param.getExternalName()
          + "\"," + JavaUtils.getParameterJavaName(param.getExternalName(), param.isArrayType()) +
          "$L)",
                                 map,
                                 nameConvention);
    }
    // The method returns what filterParametersAlreadyBound makes of the default map and the
    // binding list, not the map itself.
    methodBuilder.addStatement("return $L($L,$L)", FILTER_PARAMETERS_BOUND_METHOD, map, parameterBinding);
    return methodBuilder.build();
  }

  @Override
  protected void generateInstanceMethods(TypeSpec.Builder builder)
      throws TemplatingException {

    // Fields are added first, then the three init methods. The query list is filtered the same way
    // as the fields, so every put refers to a declared field.
    builder.addFields(generateAttributesDefaultValue());
    builder.addMethod(generateHttpDefaultMap(INITIALISE_QUERY_PARAMS,
                                             "queryParams",
                                             DEFAULT_QUERY_PARAM_NAME_CONVENTION,
                                             allQueryParameters.stream().filter(sdkParameter -> !isQueryParamDefinedInPagination(sdkParameter.getExternalName())).collect(
                                                                       Collectors.toList()),
                                             QUERY_PARAMS_REQUEST_BINDING));
    builder.addMethod(generateHttpDefaultMap(INITIALISE_URI_PARAMS,
                                             "uriParams",
                                             DEFAULT_URI_PARAM_NAME_CONVENTION,
                                             allUriParameters,
                                             URI_PARAMS_REQUEST_BINDING));
    builder.addMethod(generateHttpDefaultMap(INITIALISE_HEADER_PARAMS,
                                             "headerParams",
                                             DEFAULT_HEADER_PARAM_NAME_CONVENTION,
                                             allHeaders,
                                             HEADER_PARAMS_REQUEST_BINDING));
  }

  /**
   * Three raw Map parameter specs. Only their names are used, appended after the bindings when
   * building the request-builder call.
   */
  private List<ParameterSpec> getHttpParamsParameterSpecs()
  {
    List<ParameterSpec> httpParams = new ArrayList<>();
    httpParams.add(ParameterSpec.builder(Map.class, "uriParams").build());
    httpParams.add(ParameterSpec.builder(Map.class, "queryParams").build());
    httpParams.add(ParameterSpec.builder(Map.class, "headerParams").build());
    return httpParams;
  }
  
  private CodeBlock generateRequestBuilderMainCall() {
    CodeBlock.Builder requestBuilderCall = CodeBlock.builder();
    // The order of calls here must match generateRequestBuilderMainMethodSignature, because the
    // arguments are matched by position.
    AbstractSdkOperation.ParametersBuilder parameters = AbstractSdkOperation.builder();
    parameters.requestParameter();
    parameters.configurationOverridesParameter();
    parameters.connectionParameter();
    parameters.configurationParameter();
    parameters.parameterBinding();
    parameters.customParameterBinding();
    parameters.requestBindingParameter();
    // Replaces the two binding parameter names with reads from their References, so the lambda
    // passes the resolved maps; every other name passes through unchanged.
    List<String> parametersParsed = parameters.parametersSpecList().getLeft()
    		.stream()
            .map(x -> x.name)
            .map(name -> {
              if (name.equals("parameterBindings")) {
                return PARAMETERS_BINDINGS_REF_NAME + ".get()";
              } else if (name.equals("customParameterBindings")) {
                return CUSTOM_PARAMETERS_BINDINGS_REF_NAME + ".get()";
              } else {
                return name;
              }
            })
            .collect(Collectors.toList());
    parametersParsed.addAll(getHttpParamsParameterSpecs().stream().map(param -> param.name).collect(
    		Collectors.toList()
    ));
    // Expression language goes last, matching its last place in the request-builder signature.
    parametersParsed.addAll(AbstractSdkOperation.builder().expressionLanguageParameter().parametersSpecStringList());
    // $1L receives the method name, and the joined arguments become literal text of the call.
    String parametersSpec = "$1L(" + parametersParsed.stream().collect(
    		Collectors.joining(", ")) + ")";

    requestBuilderCall.add(parametersSpec, getRequestBuilderMainName());
    return requestBuilderCall.build();
  }

  private CodeBlock generatePagingProviderCall() throws TemplatingException {
    CodeBlock.Builder requestBuilderCall = CodeBlock.builder();
    // Literal argument names in the order of generatePagingProviderMainMethodSignature: factory,
    // config, overrides, both binding maps, expressionLanguage.
    List<String> parameters = new ArrayList() {{
        add(PARAMETER_REQUEST_FACTORY);
        add("config");
        add("overrides");
        add("parameterBindings");
        add("customParameterBindings");
        add("expressionLanguage");
    }};
    String parametersSpec = "return $L(" + parameters.stream().collect(
                                                                       Collectors.joining(", ")) + ")";
    // addStatement emits the return call with its terminating semicolon.
    requestBuilderCall.addStatement(parametersSpec, getPagingProviderMainName());
    return requestBuilderCall.build();
  }

  private void generateRequestBuilderMainMethodSignature(MethodSpec.Builder methodSpec) {
    // Parameter order: request, overrides, connection, config, both binding maps, requestBindings,
    // the URI, query and header maps, then expressionLanguage.
    AbstractSdkOperation.ParametersBuilder parameters = AbstractSdkOperation.builder();
    parameters.requestParameter();
    parameters.configurationOverridesParameter();
    parameters.connectionParameter();
    parameters.configurationParameter();
    parameters.parameterBinding();
    parameters.customParameterBinding();
    parameters.requestBindingParameter();
    parameters.uriParametersMap();
    parameters.queryParametersMap();
    parameters.headerParametersMap();
    parameters.expressionLanguageParameter();
    methodSpec.addParameters(parameters.parametersSpecList().getLeft());
  }

  public MethodSpec generateRequestBuilderMainMethod() {
    MethodSpec.Builder methodSpecBuilder = MethodSpec
        .methodBuilder(getRequestBuilderMainName())
        .addModifiers(Modifier.PROTECTED);

    //Returns
    methodSpecBuilder.returns(RestRequestBuilder.class);
    //Parameters generation
    this.generateRequestBuilderMainMethodSignature(methodSpecBuilder);

    // generateRestRequestBuilder ends with its own semicolon, so the return is a separate
    // statement.
    methodSpecBuilder.addCode(generateRestRequestBuilder());
    methodSpecBuilder.addStatement("return builder");

    return methodSpecBuilder.build();
  }

  @Override
  public CodeBlock generateRestRequestBuilder() {
    CodeBlock.Builder builder = CodeBlock.builder();

    // Starts the chain with the builder declaration; every later add() appends a call to that same
    // expression.
    builder.add(generateRestRequestBuilderInitialization(getBaseUriString()));

    // QUERY_PARAM_FORMAT is referenced by name in the generated class.
    builder.add(".setQueryParamFormat($L)", "QUERY_PARAM_FORMAT");

    // Adds the response interceptor only when the connector model lists at least one interceptor.
    if (connectorModel.getInterceptors() != null &&
        connectorModel.getInterceptors().size() > 0) {
      builder.add(".$L($L($L))",
                  "responseInterceptorDescriptor",
                  "getResponseInterceptorDescriptor",
                  "config");
    }

    if (operation.getInputMetadata() != null && operation.getInputMetadata().getMediaType() != null) {
      //Sets content type
      this.addContentTypeHeader(builder);
    }

    // Sets accept from the output media type, for example accept: application/json.
    if (operation.getOutputMetadata() != null && operation.getOutputMetadata().getMediaType() != null) {
      //Sets accept
      builder.add(".$L($S, $S)", "addHeader", "accept",
                  operation.getOutputMetadata().getMediaType()
                      .toString());
    }
    // Attaches each map only when it can hold entries, matching how the maps are filled.
    if (!allUriParameters.isEmpty()) {
      builder.add(".$L($L)", ADD_URI_PARAMS_METHOD_NAME, "uriParams");
    }
    // Query params are attached only if some query parameter is not the pagination one; an
    // operation whose only query parameter is "offset" skips addQueryParams.
    if (allQueryParameters.stream().anyMatch(sdkParameter -> !isQueryParamDefinedInPagination(sdkParameter.getExternalName()))) {
      builder.add(".$L($L)", ADD_QUERY_PARAMS_METHOD_NAME, "queryParams");
    }
    if (!allHeaders.isEmpty()) {
      builder.add(".$L($L)", ADD_HEADER_PARAMS_METHOD_NAME, "headerParams");
    }
    // The body is set last, then the semicolon closes the declaration.
    this.addSetBodyMethod(builder);
    builder.add(";");
    return builder.build();
  }

  @Override
  protected CodeBlock generateRestRequestBuilderInitialization(String baseUriString) {
    CodeBlock.Builder builder = CodeBlock.builder();
    AbstractSdkOperation.ParametersBuilder parameters = AbstractSdkOperation.builder();
    parameters.requestParameter();
    parameters.configurationOverridesParameter();
    parameters.connectionParameter();
    parameters.configurationParameter();
    parameters.parameterBinding();
    parameters.customParameterBinding();
    parameters.requestBindingParameter();
    parameters.expressionLanguageParameter();
    // Emits a declaration like RestRequestBuilder builder = getRequestBuilderWithBindings(<base
    // uri>, OPERATION_PATH, HttpConstants.Method.POST, ...), with the HTTP method name
    // upper-cased. The trailing names come from the request-builder signature without the three
    // maps, so each refers to a parameter in scope.
    builder.add("$T builder = $L($L, $L, $T.$L, " +
                    parameters.parametersSpecList().getLeft()
                        .stream()
                        .map(x -> x.name)
                        .collect(Collectors.joining(", ")) + ")",
                RestRequestBuilder.class,
                "getRequestBuilderWithBindings",
                baseUriString,
                "OPERATION_PATH",
                HttpConstants.Method.class,
                operation.getHttpMethod().name().toUpperCase());

    return builder.build();
  }

  private void generatePagingProviderMainMethodSignature(MethodSpec.Builder methodSpec)
      throws TemplatingException {
    // The factory parameter comes first, ahead of the builder-made specs, matching
    // generatePagingProviderCall.
    ParameterSpec.Builder requestFactorySpec =
        ParameterSpec
            .builder(ParameterizedTypeName
                         .get(ClassName.get(Function.class), TypeName.get(RestConnection.class),
                              TypeName.get(RestRequestBuilder.class)),
                     PARAMETER_REQUEST_FACTORY);
    List<ParameterSpec> parameterSpecs = new ArrayList<>();
    parameterSpecs.add(requestFactorySpec.build());
    AbstractSdkOperation.ParametersBuilder parameters =  AbstractSdkOperation.builder()
            .configurationParameter()
            .configurationOverridesParameter()
            .parameterBinding()
            .customParameterBinding()
            .expressionLanguageParameter();
    parameterSpecs.addAll(parameters.parametersSpecList().getLeft());
    methodSpec.addParameters(parameterSpecs);
  }

  public MethodSpec generatePagingProviderMainMethod()
      throws TemplatingException {
    MethodSpec.Builder methodSpecBuilder = MethodSpec
        .methodBuilder(getPagingProviderMainName())
        .addModifiers(Modifier.PROTECTED);

    //Parameters generation
    this.generatePagingProviderMainMethodSignature(methodSpecBuilder);

    // The body is the single return statement from getPagingMethodOperation, already terminated by
    // addResponseBindings.
    methodSpecBuilder.addCode(getPagingMethodOperation());

    TypeName returnType = this.generateMethodReturn();

    if (returnType != null) {
      methodSpecBuilder.returns(returnType);
    }
    return methodSpecBuilder.build();
  }

  protected List<SdkParameter> generateQueryParametersNoPaginated() {
    // Uses an exact, case-sensitive match, so with pagination "offset" a parameter "Offset" is
    // kept. When the pagination parameter is null, every query parameter is returned in a new
    // list.
    if (pagination.getPaginationParameter() != null) {
      return allQueryParameters.stream()
          .filter(x -> !pagination.getPaginationParameter().equals(x.getExternalName())).collect(Collectors.toList());
    }
    return allQueryParameters.stream().collect(Collectors.toList());
  }

  /**
   * Returns the expression used to extract the page payload from the response
   */
  @Override
  public String getPayloadExpression() {
    // Evaluated by the paging provider against each response to extract the page items.
    return pagination.getPaginationResponseExpression();
  }

  @Override
  protected boolean requiresMediaTypeAnnotation() {
    // Returns false, so paginated operations get no media type annotation.
    return false;
  }
}
