/*
 * Generates, with JavaPoet, the Java source of a base class for one trigger of the connector model
 * and writes it to the output directory. applyTemplates calls generateTriggerClass, which builds a
 * constructor, the overriding methods, seven string constants and one field per SdkParameter, then
 * writes the file. Whether the trigger's operation has pagination decides which of two class
 * shapes is produced. Paged triggers get doInstancesStart, which obtains a paging provider from
 * the generated operation class. Non-paged triggers get a request builder, a request-body data
 * type and custom parameter values instead. The emitted code uses members such as config,
 * connection, overrides, baseOperationPagingProvider and getExpressionLanguage(), so it compiles
 * only against a superclass that provides them.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.trigger.layers;

import com.garletia.connectivity.rest.commons.api.binding.HttpRequestBinding;
import com.garletia.connectivity.rest.commons.api.operation.paging.RestPagingProvider;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.squareup.javapoet.ClassName;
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

import javax.lang.model.element.Modifier;
import javax.ws.rs.core.MediaType;

import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.HttpConstants;

public class SdkTriggerBaseLayer extends AbstractSdkTriggerLayer {

  /**
   * Names of the static constants emitted into the generated class; the constructor's super call
   * and getPathTemplate refer to these same identifiers, so renaming one here renames every use in
   * the output.
   */
  private static final String PATH_TEMPLATE_FIELD = "PATH_TEMPLATE";
  private static final String ITEMS_EXPRESSION_FIELD = "ITEMS_EXPRESSION";
  private static final String WATERMARK_EXPRESSION_FIELD = "WATERMARK_EXPRESSION";
  private static final String IDENTITY_EXPRESSION_FIELD = "IDENTITY_EXPRESSION";
  private static final String REQUEST_BODY_EXPRESSION_FIELD = "REQUEST_BODY_EXPRESSION";
  private static final String EVENT_EXPRESSION_FIELD = "EVENT_EXPRESSION";
  private static final String START_VALUE_FIELD = "START_VALUE_EXPRESSION";

  private static final String WATERMARK_DATA_TYPE_METHOD = "getWatermarkDataType";
  private static final String GET_PATH_TEMPLATE_METHOD = "getPathTemplate";
  private static final String GET_REQUEST_BUILDER_METHOD = "getRequestBuilder";
  private static final String GET_PARAMETER_BINDING_METHOD = "getParameterBinding";
  private static final String GET_PARAMETER_VALUES_METHOD = "getParameterValues";
  private static final String GET_CUSTOM_PARAMETER_VALUES_METHOD = "getCustomParameterValues";
  private static final String GET_REQUEST_BODY_DATA_TYPE_METHOD = "getRequestBodyDataType";
  private static final String DO_INSTANCES_START_METHOD = "doInstancesStart";

  /**
   * Identifiers of local variables and of the statically imported helper used inside the generated
   * method bodies.
   */
  private static final String PARAMETER_BINDING_LOCAL_VARIABLE = "parameterBinding";
  private static final String ADD_URI_BINDING_METHOD = "addUriParamBinding";
  private static final String ADD_QUERY_BINDING_METHOD = "addQueryParamBinding";
  private static final String ADD_HEADER_BINDING_METHOD = "addHeaderBinding";
  private static final String PARAMETER_VALUES_LOCAL_VARIABLE = "parameterValues";
  private static final String GET_TYPED_VALUE_OR_NULL_METHOD = "getTypedValueOrNull";

  /**
   * Type the generated class extends; its constructor must accept the five or six constant
   * arguments emitted by generateConstructor.
   */
  private final TypeName superclass;
  /**
   * Each entry becomes one field of the generated class and one entry in getParameterValues, in
   * list order.
   */
  private final List<SdkParameter> sdkParameters;


  public SdkTriggerBaseLayer(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector, Trigger trigger,
                             List<SdkParameter> sdkParameters, String javaClassName, String packageName, TypeName superclass,
                             RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, sdkConnector, trigger, javaClassName, packageName, runConfiguration);
    this.superclass = superclass;
    this.sdkParameters = sdkParameters;
  }

  /**
   * The arguments are emitted with $L, so they appear as bare identifiers that refer to the static
   * constants added by addClassConstants. The paged variant passes five arguments and leaves out
   * ITEMS_EXPRESSION, although that constant is still emitted.
   */
  private MethodSpec generateConstructor() {
    MethodSpec.Builder constructorBuilder = MethodSpec.constructorBuilder().addModifiers(Modifier.PUBLIC);
    if (trigger.getOperation().hasPagination()) {
      constructorBuilder.addStatement("super($L, $L, $L, $L, $L)", WATERMARK_EXPRESSION_FIELD, IDENTITY_EXPRESSION_FIELD,
                                      REQUEST_BODY_EXPRESSION_FIELD, EVENT_EXPRESSION_FIELD, START_VALUE_FIELD);
    } else {
      constructorBuilder.addStatement("super($L, $L, $L, $L, $L, $L)", ITEMS_EXPRESSION_FIELD, WATERMARK_EXPRESSION_FIELD,
                                      IDENTITY_EXPRESSION_FIELD, REQUEST_BODY_EXPRESSION_FIELD, EVENT_EXPRESSION_FIELD,
                                      START_VALUE_FIELD);
    }
    return constructorBuilder.build();
  }

  /**
   * The static import is added for both shapes, because the non-paged getParameterValues calls
   * getTypedValueOrNull without qualifying it.
   */
  private void generateTriggerClass() throws TemplatingException {
    TypeSpec.Builder triggerClassBuilder = TypeSpec.classBuilder(this.getJavaClassName()).addModifiers(Modifier.PUBLIC)
        .superclass(this.superclass)
        .addMethod(generateConstructor())
        .addMethod(generateWatermarkDataTypeMethod())
        .addMethod(generateGetPathTemplateMethod())
        .addMethod(generateGetParameterBindingMethod())
        .addMethod(generateGetParameterValuesMethod());

    if (trigger.getOperation().hasPagination()) {
      triggerClassBuilder
          .addMethod(generateDoInstancesStartMethod());
    } else {
      triggerClassBuilder
          .addMethod(generateGetCustomParameterValuesMethod())
          .addMethod(generateGetRequestBodyDataTypeMethod())
          .addMethod(generateGetRequestBuilderMethod());
    }

    addClassConstants(triggerClassBuilder);
    addParameters(triggerClassBuilder);

    JavaFile.Builder javaFileBuilder =
        getJavaFileBuilderForClass(triggerClassBuilder.build(), this.getPackage());
    javaFileBuilder.addStaticImport(RestSdkUtils.class, GET_TYPED_VALUE_OR_NULL_METHOD);
    writeJavaFile(javaFileBuilder
        .build());
  }


  /**
   * Appends "Base", so a trigger class named OrderTrigger produces OrderTriggerBase.
   */
  @Override
  public String getJavaClassName() {
    return super.getJavaClassName() + "Base";
  }

  /**
   * Places the generated class in a ".base" subpackage of the trigger's package.
   */
  @Override
  public String getPackage() {
    return super.getPackage() + ".base";
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateTriggerClass();
  }

  /**
   * The media-type string is placed inside quotes in the emitted return statement, so the
   * generated method returns it as a string literal.
   */
  private MethodSpec generateGetRequestBodyDataTypeMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_REQUEST_BODY_DATA_TYPE_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(String.class)
        .addAnnotation(Override.class);
    methodBuilder.addStatement("return \"$L\"", getRequestBodyDataType());
    return methodBuilder.build();
  }

  private String getRequestBodyDataType() {
    TypeDefinition inputMetadata = trigger.getOperation().getInputMetadata();
    if (inputMetadata == null || inputMetadata.getMediaType() == null) {
      return org.mule.runtime.api.metadata.MediaType.APPLICATION_JSON.toString();
    }

    if (inputMetadata.getMediaType().isCompatible(javax.ws.rs.core.MediaType.APPLICATION_JSON_TYPE)) {
      return org.mule.runtime.api.metadata.MediaType.APPLICATION_JSON.toString();
    } else if (inputMetadata.getMediaType().isCompatible(javax.ws.rs.core.MediaType.APPLICATION_XML_TYPE)) {
      return org.mule.runtime.api.metadata.MediaType.APPLICATION_XML.toString();
    } else if (inputMetadata.getMediaType().isCompatible(javax.ws.rs.core.MediaType.TEXT_PLAIN_TYPE)) {
      return org.mule.runtime.api.metadata.MediaType.TEXT.toString();
    } else {
      return org.mule.runtime.api.metadata.MediaType.APPLICATION_JSON.toString();
    }
  }

  /**
   * Each SdkParameter builds its own field declaration; those fields are what getParameterValues
   * later reads by Java name.
   */
  private void addParameters(TypeSpec.Builder triggerClassBuilder) {
    for (SdkParameter sdkParameter : sdkParameters) {
      triggerClassBuilder.addField(sdkParameter.generateParameterField().build());
    }
  }

  /**
   * All seven constants are emitted whether or not the operation is paged. Their values come
   * straight from the trigger and its operation.
   */
  private void addClassConstants(TypeSpec.Builder triggerClassBuilder) {
    triggerClassBuilder.addField(getConstantStringField(PATH_TEMPLATE_FIELD, trigger.getOperation().getPath()))
        .addField(getConstantStringField(ITEMS_EXPRESSION_FIELD, trigger.getItemsExpression()))
        .addField(getConstantStringField(WATERMARK_EXPRESSION_FIELD, trigger.getWatermarkExpression()))
        .addField(getConstantStringField(IDENTITY_EXPRESSION_FIELD, trigger.getIdentityExpression()))
        .addField(getConstantStringField(REQUEST_BODY_EXPRESSION_FIELD, trigger.getRequestBodyExpression()))
        .addField(getConstantStringField(EVENT_EXPRESSION_FIELD, trigger.getEventExpression()))
        .addField(getConstantStringField(START_VALUE_FIELD, trigger.getStartValueExpression()));
  }

  /**
   * The trigger's watermark type is resolved to a Java type and emitted as
   * DataType.fromType(X.class), where X is that resolved class.
   */
  private MethodSpec generateWatermarkDataTypeMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(WATERMARK_DATA_TYPE_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(DataType.class)
        .addAnnotation(Override.class);
    methodBuilder.addStatement("return $T.fromType($T.class)", DataType.class,
                               getJavaType(trigger.getWatermarkType()));
    return methodBuilder.build();
  }

  /**
   * Emits one assignment that builds the paging provider from the generated operation class in the
   * connector's base package under internal.operation. If the converted operation name is Orders,
   * the line becomes: baseOperationPagingProvider = (RestPagingProvider) new
   * OrdersOperation().getOrdersExternalPagingProvider(config, getParameterValues(),
   * getParameterBinding(), overrides, getExpressionLanguage()). The operation class and method
   * names must match those generated for the operation itself.
   */
  private MethodSpec generateDoInstancesStartMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(DO_INSTANCES_START_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(void.class)
        .addAnnotation(Override.class);
    methodBuilder.addStatement("baseOperationPagingProvider = ($T) new $T().$L(config, $L, $L,"
        + "overrides ,getExpressionLanguage())", RestPagingProvider.class, ClassName
        .get(this.connectorModel.getBasePackage() + ".internal.operation",
             JavaUtils.getJavaUpperCamelNameFromXml(trigger.getOperation().getInternalName()) + "Operation"),
                                 "get" +
                                 JavaUtils.getJavaUpperCamelNameFromXml(trigger.getOperation().getInternalName())
                                 + "ExternalPagingProvider", "getParameterValues()",
                                 GET_PARAMETER_BINDING_METHOD + "()");
    return methodBuilder.build();
  }

  /**
   * Returns the PATH_TEMPLATE constant, which holds the operation's path.
   */
  private MethodSpec generateGetPathTemplateMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PATH_TEMPLATE_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(String.class)
        .addAnnotation(Override.class);
    methodBuilder.addStatement("return $L", PATH_TEMPLATE_FIELD);
    return methodBuilder.build();
  }

  /**
   * The operation's HTTP method name is upper-cased and emitted as an HttpConstants.Method enum
   * constant, e.g. GET. The base URI is read from the generated code's connection at run time.
   */
  private MethodSpec generateGetRequestBuilderMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_REQUEST_BUILDER_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(RestRequestBuilder.class)
        .addAnnotation(Override.class)
        .addParameter(String.class, "path");
    methodBuilder
        .addStatement("$1T builder = new $1T(connection.getBaseUri(), path, $2T.$3L)",
                      RestRequestBuilder.class,
                      HttpConstants.Method.class, trigger.getOperation().getHttpMethod().name().toUpperCase());
    // The response-interceptor line is emitted only when the model has at least one interceptor; a
    // null or empty list leaves it out.
    if (this.connectorModel.getInterceptors() != null && this.connectorModel.getInterceptors().size() > 0) {
      methodBuilder.addStatement("builder.responseInterceptorDescriptor(config.getResponseInterceptorDescriptor())");
    }
    methodBuilder.addStatement("return builder");
    return methodBuilder.build();
  }

  /**
   * Builds an HttpRequestBinding with one add call per model binding. If the trigger has no
   * bindings list, the generated method returns an empty binding.
   */
  private MethodSpec generateGetParameterBindingMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PARAMETER_BINDING_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(HttpRequestBinding.class)
        .addAnnotation(Override.class);
    methodBuilder
        .addStatement("$1T $2L = new $1T()", HttpRequestBinding.class, PARAMETER_BINDING_LOCAL_VARIABLE);

    if (trigger.getParameterBindings() != null) {
      for (ParameterBinding binding : trigger.getParameterBindings()) {
        // $S emits the name and expression as escaped Java string literals, so quotes or
        // backslashes in an expression survive into the source.
        methodBuilder.addStatement("$L.$L($S, $S)", PARAMETER_BINDING_LOCAL_VARIABLE,
                                   getParameterBindingAddMethodName(binding), binding.getName(),
                                   binding.getExpression());
      }
    }

    methodBuilder.addStatement("return $1L", PARAMETER_BINDING_LOCAL_VARIABLE);
    return methodBuilder.build();
  }


  /**
   * Chooses the HttpRequestBinding add method from the binding's parameter type.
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
        // Any parameter type other than QUERY, HEADER or URI throws here while the class is being
        // generated, so no file is written for that trigger.
        throw new IllegalArgumentException(
                                           String
                                               .format("Parameter type '%s' not supported. This is a bug.",
                                                       binding.getParameterType()));
    }
  }

  /**
   * The paged shape returns a Map<String, Object> of raw field values keyed by external name, as
   * the paging provider call expects. The non-paged shape wraps each field in a TypedValue through
   * getTypedValueOrNull and stores it in a MultiMap.
   */
  private MethodSpec generateGetParameterValuesMethod() {
    //if the operation requires paging, we should generate a map of external names -> objects, to send to the paging provider
    if (trigger.getOperation().hasPagination()) {
      MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PARAMETER_VALUES_METHOD)
          .addModifiers(Modifier.PROTECTED)
          .returns(ParameterizedTypeName.get(ClassName.get(Map.class), ClassName.get(String.class),
                                             ClassName.get(Object.class)))
          .addAnnotation(Override.class);
      methodBuilder
          .addStatement("final $T $L = new $T<>()", ParameterizedTypeName.get(ClassName.get(Map.class),
                                                                              ClassName.get(String.class),
                                                                              ClassName.get(Object.class)),
                        PARAMETER_VALUES_LOCAL_VARIABLE, HashMap.class);
      for (SdkParameter sdkParameter : sdkParameters) {
        // In the paged map, a repeated external name keeps only the last parameter's value, since
        // HashMap.put replaces an existing entry.
        methodBuilder.addStatement("$L.put($S, $L)", PARAMETER_VALUES_LOCAL_VARIABLE, sdkParameter.getExternalName(),
                                   sdkParameter.getJavaName());
      }
      methodBuilder.addStatement("return $L", PARAMETER_VALUES_LOCAL_VARIABLE);
      return methodBuilder.build();
    } else {
      MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PARAMETER_VALUES_METHOD)
          .addModifiers(Modifier.PROTECTED)
          .returns(getParameterValuesMultiMapType())
          .addAnnotation(Override.class);
      methodBuilder
          .addStatement("final $T $L = new $T<>()", getParameterValuesMultiMapType(), PARAMETER_VALUES_LOCAL_VARIABLE,
                        MultiMap.class);
      for (SdkParameter sdkParameter : sdkParameters) {
        // Each parameter's field value is passed through getTypedValueOrNull before being stored
        // under its external name.
        methodBuilder.addStatement("$L.put($S, $L($L))", PARAMETER_VALUES_LOCAL_VARIABLE, sdkParameter.getExternalName(),
                                   GET_TYPED_VALUE_OR_NULL_METHOD, sdkParameter.getJavaName());
      }
      methodBuilder.addStatement("return $L", PARAMETER_VALUES_LOCAL_VARIABLE);
      return methodBuilder.build();
    }
  }

  /**
   * Emits an empty MultiMap with a placeholder comment; this method is generated only for the
   * non-paged shape.
   */
  private MethodSpec generateGetCustomParameterValuesMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_CUSTOM_PARAMETER_VALUES_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(getParameterValuesMultiMapType())
        .addAnnotation(Override.class);
    methodBuilder
        .addStatement("final $T $L = new $T<>()", getParameterValuesMultiMapType(), PARAMETER_VALUES_LOCAL_VARIABLE,
                      MultiMap.class);
    methodBuilder.addComment("Add custom parameters here");
    methodBuilder.addStatement("return $L", PARAMETER_VALUES_LOCAL_VARIABLE);
    return methodBuilder.build();
  }

  /**
   * Builds MultiMap<String, TypedValue<? extends Object>>, which JavaPoet prints as TypedValue<?>.
   * The same type serves as the return type of getParameterValues and getCustomParameterValues,
   * and as the type of their local maps.
   */
  private ParameterizedTypeName getParameterValuesMultiMapType() {
    ParameterizedTypeName wildcardTypedValueType =
        ParameterizedTypeName.get(ClassName.get(TypedValue.class), WildcardTypeName.subtypeOf(Object.class));
    return ParameterizedTypeName.get(ClassName.get(MultiMap.class), ClassName.get(String.class), wildcardTypedValueType);
  }
}
