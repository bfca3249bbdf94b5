/*
 * Generates, with JavaPoet, the Java source of a sample data provider for one connector operation
 * and writes it to the output directory. applyTemplates builds a public class that extends
 * RestSampleDataProvider, typed by the operation's output and attribute types. It adds a
 * no-argument constructor and four overriding methods, then a PATH constant and one @Parameter
 * field per query, path and header parameter. The merged parameter map is built lazily once and
 * shared by two steps: the binding method, which only checks whether it is empty, and the field
 * generation.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import static com.squareup.javapoet.MethodSpec.methodBuilder;
import static com.squareup.javapoet.TypeSpec.classBuilder;
import static javax.lang.model.element.Modifier.PRIVATE;
import static javax.lang.model.element.Modifier.PROTECTED;
import static javax.lang.model.element.Modifier.PUBLIC;

import com.garletia.connectivity.rest.commons.api.data.sample.RestSampleDataProvider;
import com.garletia.connectivity.rest.commons.api.source.RequestParameterBinding;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;
import com.squareup.javapoet.WildcardTypeName;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.sdk.api.annotation.param.Parameter;

public class SdkSampleDataProvider extends JavaTemplateEntity {


  /**
   * Identifiers written verbatim into the generated source: the statically imported helper, the
   * overridden method names, the binding calls and the local variable name. A mismatch with the
   * runtime classes only shows up when the generated code is compiled.
   */
  private static final String GET_TYPED_VALUE_OR_NULL_METHOD = "getTypedValueOrNull";
  private static final String GET_PATH_TEMPLATE_METHOD = "getPathTemplate";
  private static final String GET_REQUEST_BUILDER_METHOD = "getRequestBuilder";
  private static final String GET_PARAMETER_BINDING_METHOD = "getParameterBinding";
  private static final String PARAMETER_BINDING_LOCAL_VARIABLE = "binding";
  private static final String ADD_URI_BINDING_METHOD = "addUriParamBinding";
  private static final String ADD_QUERY_BINDING_METHOD = "addQueryParamBinding";
  private static final String ADD_HEADER_BINDING_METHOD = "addHeaderBinding";
  private static final String GET_PARAMETER_VALUES_METHOD = "getParameterValues";

  /**
   * Name of the generated static String constant that holds the operation's path template; the
   * generated getPathTemplate returns it by this same name.
   */
  private static final String PATH_TEMPLATE_FIELD = "PATH";

  private final AbstractSdkOperation sdkOperation;
  private final ConnectorOperation operation;
  private final String javaClassName;
  private final String packageName;
  private final AbstractSdkOperation.MessageOutputType messageOutputType;

  /**
   * Lazily filled cache of the merged parameters, keyed by Java name; it stays null until
   * getOperationValueResolverParameters first runs.
   */
  private Map<String, SdkParameter> operationParameters = null;

  public SdkSampleDataProvider(final Path outputDir,
                               final ConnectorModel connectorModel,
                               final AbstractSdkOperation sdkOperation,
                               final ConnectorOperation operation,
                               final RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.sdkOperation = sdkOperation;
    this.operation = operation;
    // Name, package and output type are captured once here, while the parameter lists are read
    // from sdkOperation later, when templates are applied.
    this.javaClassName = sdkOperation.getJavaClassName();
    this.packageName = sdkOperation.getPackage();
    this.messageOutputType = sdkOperation.getMessageOutputType();
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateSampleDataClass();
  }

  /**
   * For example, a package "a.b" becomes "a.b.sample.data".
   */
  public String getPackage() {
    return packageName + ".sample.data";
  }

  /**
   * For example, an operation class "GetItems" yields "GetItemsSampleDataProvider".
   */
  public String getJavaClassName() {
    return javaClassName + "SampleDataProvider";
  }

  /**
   * Methods are added before the fields, but JavaPoet emits fields ahead of methods, so builder
   * order does not change the layout. generateGetParameterBindingMethod runs first and fills the
   * parameter cache that addParameters then reuses.
   */
  private void generateSampleDataClass() throws TemplatingException {
    TypeSpec.Builder sampleDataClassBuilder = classBuilder(getJavaClassName())
        .addModifiers(PUBLIC)
        .superclass(getSuperclass())
        .addMethod(generateConstructor())
        .addMethod(generateGetPathTemplateMethod())
        .addMethod(generateGetRequestBuilderMethod())
        .addMethod(generateGetParameterBindingMethod())
        .addMethod(generateGetParameterValuesMethod());

    addClassConstants(sampleDataClassBuilder);
    addParameters(sampleDataClassBuilder);

    // The TypeSpec is built only after every method and field is present; JavaPoet's built
    // TypeSpec is immutable, so later builder additions would not reach the file.
    final JavaFile.Builder javaFileBuilder = getJavaFileBuilderForClass(sampleDataClassBuilder.build(), getPackage());
    // Add the static import for getTypedValueOrNull
    javaFileBuilder.addStaticImport(RestSdkUtils.class, GET_TYPED_VALUE_OR_NULL_METHOD);
    writeJavaFile(javaFileBuilder.build());
  }

  /**
   * Parameterizes the superclass with the output and attribute TypeNames of the operation's
   * message output type.
   */
  private ParameterizedTypeName getSuperclass() {
    final TypeName outputType = messageOutputType.getOutputType();
    final TypeName attributeOutputType = messageOutputType.getAttributeOutputType();
    return ParameterizedTypeName.get(ClassName.get(RestSampleDataProvider.class), outputType, attributeOutputType);
  }

  /**
   * Emits an empty public constructor; unlike the trigger variant, it passes nothing to super.
   */
  private MethodSpec generateConstructor() {
    MethodSpec.Builder constructorBuilder = MethodSpec.constructorBuilder().addModifiers(PUBLIC);
    return constructorBuilder.build();
  }

  /**
   * Emits `return PATH;`, which compiles only because addClassConstants declares that constant.
   */
  private MethodSpec generateGetPathTemplateMethod() {
    final MethodSpec.Builder methodBuilder = methodBuilder(GET_PATH_TEMPLATE_METHOD)
        .addModifiers(PROTECTED)
        .returns(String.class)
        .addAnnotation(Override.class);
    methodBuilder.addStatement("return $L", PATH_TEMPLATE_FIELD);
    return methodBuilder.build();
  }

  private MethodSpec generateGetRequestBuilderMethod() {
    final MethodSpec.Builder methodBuilder = methodBuilder(GET_REQUEST_BUILDER_METHOD)
        .addModifiers(PROTECTED)
        .returns(RestRequestBuilder.class)
        .addAnnotation(Override.class)
        .addParameter(String.class, "path");
    // The HTTP method is uppercased and inserted as a bare enum constant ($L). For example, "get"
    // becomes `HttpConstants.Method.GET`; a verb with no matching constant yields source that does
    // not compile.
    methodBuilder.addStatement("return new $T(connection.getBaseUri(), path, $T.$L)",
                               RestRequestBuilder.class, HttpConstants.Method.class, operation.getHttpMethod().toUpperCase());
    return methodBuilder.build();
  }

  private MethodSpec generateGetParameterBindingMethod() {
    final MethodSpec.Builder methodBuilder = methodBuilder(GET_PARAMETER_BINDING_METHOD)
        .addModifiers(PROTECTED)
        .returns(RequestParameterBinding.class)
        .addAnnotation(Override.class);

    // Only the emptiness of the merged map decides the branch. The emitted statements come
    // straight from the three lists, in query, URI, header order, so a Java name shared by two
    // lists gives two binding calls but only one field.
    final Map<String, SdkParameter> operationValueResolverParameters = getOperationValueResolverParameters();
    if (!operationValueResolverParameters.isEmpty()) {
      methodBuilder.addStatement("$1T $2L = new $1T()",
                                 RequestParameterBinding.class,
                                 PARAMETER_BINDING_LOCAL_VARIABLE);
      addParameter(methodBuilder, sdkOperation.allQueryParameters, ADD_QUERY_BINDING_METHOD);
      addParameter(methodBuilder, sdkOperation.allPathParameters, ADD_URI_BINDING_METHOD);
      addParameter(methodBuilder, sdkOperation.allHeaders, ADD_HEADER_BINDING_METHOD);
      methodBuilder.addStatement("return $1L", PARAMETER_BINDING_LOCAL_VARIABLE);
    } else {
      // With no parameters, the generated method returns a fresh, empty binding and declares no
      // local variable.
      methodBuilder.addStatement("return new $1T()", RequestParameterBinding.class);
    }
    return methodBuilder.build();
  }

  /**
   * Emits one call per parameter. The external name is quoted ($S), and the string value getter is
   * pasted as code ($L). For example, a query parameter "limit" gives
   * `binding.addQueryParamBinding("limit", <getter>)`.
   */
  private void addParameter(final MethodSpec.Builder methodBuilder,
                            final List<SdkParameter> parameters,
                            final String bindingMethod) {
    for (SdkParameter sdkParameter : parameters) {
      methodBuilder.addStatement("$L.$L($S, $L)",
                                 PARAMETER_BINDING_LOCAL_VARIABLE,
                                 bindingMethod,
                                 sdkParameter.getExternalName(),
                                 sdkParameter.getStringValueGetter());
    }
  }

  /**
   * The generated body returns an empty MultiMap; unlike the trigger variant, it copies no
   * parameter values into it.
   */
  private MethodSpec generateGetParameterValuesMethod() {
    final MethodSpec.Builder methodBuilder = methodBuilder(GET_PARAMETER_VALUES_METHOD)
        .addModifiers(PROTECTED)
        .returns(getParameterValuesMultiMapType())
        .addAnnotation(Override.class);
    methodBuilder.addStatement("return new $T()", getParameterValuesMultiMapType());
    return methodBuilder.build();
  }

  /**
   * Merges the three lists; later loops overwrite earlier ones, so for the same Java name a header
   * replaces a path parameter, which replaces a query parameter. Because the map is a HashMap,
   * fields come out in hash order, not declaration order.
   */
  private Map<String, SdkParameter> getOperationValueResolverParameters() {
    if (operationParameters != null) {
      return operationParameters;
    }

    // This local shadows the cache field until it is stored in it below.
    final Map<String, SdkParameter> operationParameters = new HashMap<>();

    for (SdkParameter sdkParameter : sdkOperation.allQueryParameters) {
      operationParameters.put(sdkParameter.getJavaName(), sdkParameter);
    }

    for (SdkParameter sdkParameter : sdkOperation.allPathParameters) {
      operationParameters.put(sdkParameter.getJavaName(), sdkParameter);
    }

    for (SdkParameter sdkParameter : sdkOperation.allHeaders) {
      operationParameters.put(sdkParameter.getJavaName(), sdkParameter);
    }

    this.operationParameters = operationParameters;
    return this.operationParameters;
  }


  /**
   * Builds MultiMap<String, TypedValue<?>>, since JavaPoet prints a subtype-of-Object wildcard as
   * a bare "?"; the same type serves as return type and constructed type.
   */
  private ParameterizedTypeName getParameterValuesMultiMapType() {
    final ParameterizedTypeName wildcardTypedValueType = ParameterizedTypeName.get(ClassName.get(TypedValue.class),
                                                                                   WildcardTypeName.subtypeOf(Object.class));
    return ParameterizedTypeName.get(ClassName.get(MultiMap.class), ClassName.get(String.class), wildcardTypedValueType);
  }

  /**
   * The PATH constant's value is the operation's path template.
   */
  private void addClassConstants(final TypeSpec.Builder sampleDataClassBuilder) {
    sampleDataClassBuilder.addField(getConstantStringField(PATH_TEMPLATE_FIELD, operation.getPath()));
  }

  /**
   * One field per entry of the merged map, so parameters collapsed by a shared Java name produce a
   * single field.
   */
  private void addParameters(final TypeSpec.Builder valueResolverClassBuilder) {
    final Map<String, SdkParameter> operationSdkParameters = getOperationValueResolverParameters();
    for (String parameterName : operationSdkParameters.keySet()) {
      valueResolverClassBuilder.addField(getParameterFieldSpec(operationSdkParameters.get(parameterName)));
    }
  }

  private FieldSpec getParameterFieldSpec(final SdkParameter sdkParameter) {
    final FieldSpec.Builder fieldBuilder = FieldSpec.builder(sdkParameter.getTypeName(), sdkParameter.getJavaName(), PRIVATE)
        .addAnnotation(Parameter.class);
    return fieldBuilder.build();
  }
}
