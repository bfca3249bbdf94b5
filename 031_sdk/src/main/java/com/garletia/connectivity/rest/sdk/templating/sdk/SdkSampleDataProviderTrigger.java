/*
 * Generates, with JavaPoet, the Java source of a sample data provider for a trigger and writes it
 * under the trigger's package plus ".sample.data". The generated class extends
 * RestSampleDataProviderTrigger with no type arguments and passes an ITEMS_EXPRESSION constant to
 * super. It returns a PATH constant as its path template, builds requests with the trigger
 * operation's HTTP method, and emits one binding call per configured parameter binding. Each
 * trigger parameter becomes a private @Parameter field, and getParameterValues copies those fields
 * into a MultiMap keyed by external name. Field declarations and value lookups derive field names
 * through the same function, which keeps them in step.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import static com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils.getJavaLowerCamelNameFromXml;
import static com.squareup.javapoet.MethodSpec.constructorBuilder;
import static com.squareup.javapoet.MethodSpec.methodBuilder;
import static com.squareup.javapoet.TypeSpec.classBuilder;
import static javax.lang.model.element.Modifier.PRIVATE;
import static javax.lang.model.element.Modifier.PROTECTED;
import static javax.lang.model.element.Modifier.PUBLIC;

import com.garletia.connectivity.rest.commons.api.data.sample.RestSampleDataProviderTrigger;
import com.garletia.connectivity.rest.commons.api.source.RequestParameterBinding;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.TriggerParameter;
import com.garletia.connectivity.rest.sdk.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeSpec;
import com.squareup.javapoet.WildcardTypeName;

import java.nio.file.Path;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.HttpConstants;
import org.mule.sdk.api.annotation.param.Parameter;

/**
 * Generates a class that provides sample data for a {@link Trigger}.
 */
public class SdkSampleDataProviderTrigger extends JavaTemplateEntity {

  /**
   * Unlike the operation variant, here the generated getParameterValues calls getTypedValueOrNull,
   * so its static import is what lets the output compile.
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

  private static final String PATH_TEMPLATE_FIELD = "PATH";
  /**
   * Constant that the generated constructor passes to super; addClassConstants fills it from the
   * trigger's items expression.
   */
  private static final String ITEMS_EXPRESSION_FIELD = "ITEMS_EXPRESSION";
  /**
   * Local variable, in the generated getParameterValues, that collects the parameter values before
   * they are returned.
   */
  private static final String PARAMETER_VALUES_LOCAL_VARIABLE = "parameterValues";

  private final Trigger trigger;
  private final ConnectorOperation operation;
  private final String javaClassName;
  private final String packageName;

  /**
   * Creates a new instance of this class that generates the sample data provider of the provided trigger.
   *
   * @param outputDir output directory of the SDK.
   * @param connectorModel model that defines the elements of the connector that will be built.
   * @param sdkTrigger sdkTrigger whose class name and package the generated class is based on.
   * @param trigger trigger whose operation, parameters and bindings the generated class uses.
   * @param runConfiguration configuration of the current run.
   */
  public SdkSampleDataProviderTrigger(Path outputDir,
                                      ConnectorModel connectorModel,
                                      SdkTrigger sdkTrigger,
                                      Trigger trigger,
                                      final RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.trigger = trigger;
    // The trigger's operation supplies the path and HTTP method, while sdkTrigger supplies only
    // the class name and package.
    this.operation = trigger.getOperation();
    this.javaClassName = sdkTrigger.getJavaClassName();
    this.packageName = sdkTrigger.getPackage();
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateValueProviderClass();

  }

  public String getPackage() {
    return packageName + ".sample.data";
  }

  public String getJavaClassName() {
    return javaClassName + "SampleDataProvider";
  }

  /**
   * The methods refer to PATH and ITEMS_EXPRESSION by name only, so they can be built before
   * addClassConstants declares those constants.
   */
  private void generateValueProviderClass() throws TemplatingException {
    final TypeSpec.Builder valueProviderClassBuilder = classBuilder(getJavaClassName())
        .addModifiers(PUBLIC)
        .superclass(getSuperclass())
        .addMethod(generateConstructor())
        .addMethod(generateGetPathTemplateMethod())
        .addMethod(generateGetRequestBuilderMethod())
        .addMethod(generateGetParameterBindingMethod())
        .addMethod(generateGetParameterValuesMethod());

    addClassConstants(valueProviderClassBuilder);
    addParameters(valueProviderClassBuilder);

    final JavaFile.Builder javaFileBuilder = getJavaFileBuilderForClass(valueProviderClassBuilder.build(), getPackage());
    // Add the static import for getTypedValueOrNull
    javaFileBuilder.addStaticImport(RestSdkUtils.class, GET_TYPED_VALUE_OR_NULL_METHOD);
    writeJavaFile(javaFileBuilder.build());
  }

  /**
   * A raw Class is returned, so the generated superclass carries no type arguments, unlike the
   * operation variant's parameterized superclass.
   */
  private Class getSuperclass() {
    return RestSampleDataProviderTrigger.class;
  }

  private MethodSpec generateConstructor() {
    final MethodSpec.Builder constructorBuilder = constructorBuilder().addModifiers(PUBLIC);
    // Emits `super(ITEMS_EXPRESSION);`, which compiles only because addClassConstants declares
    // that constant.
    constructorBuilder.addStatement("super($L)", ITEMS_EXPRESSION_FIELD);
    return constructorBuilder.build();
  }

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

    // Same pattern as the operation variant: for example, "post" is uppercased into
    // `HttpConstants.Method.POST`.
    methodBuilder.addStatement("return new $T(connection.getBaseUri(), path, $T.$L)",
                               RestRequestBuilder.class, HttpConstants.Method.class, operation.getHttpMethod().toUpperCase());

    return methodBuilder.build();
  }

  private MethodSpec generateGetParameterBindingMethod() {
    final MethodSpec.Builder methodBuilder = methodBuilder(GET_PARAMETER_BINDING_METHOD)
        .addModifiers(PROTECTED)
        .returns(RequestParameterBinding.class)
        .addAnnotation(Override.class);

    // The binding is declared even when there are no bindings, so an empty binding is returned in
    // that case.
    methodBuilder.addStatement("$1T $2L = new $1T()",
                               RequestParameterBinding.class,
                               PARAMETER_BINDING_LOCAL_VARIABLE);

    // A null binding list is treated as having no bindings.
    if (trigger.getParameterBindings() != null) {
      for (ParameterBinding binding : trigger.getParameterBindings()) {
        // Both name and expression are quoted with $S, so the expression reaches the runtime as a
        // string rather than as code. For example, a QUERY binding "since" gives
        // `binding.addQueryParamBinding("since", "<expression>")`.
        methodBuilder.addStatement("$L.$L($S, $S)",
                                   PARAMETER_BINDING_LOCAL_VARIABLE,
                                   getParameterBindingAddMethodName(binding),
                                   binding.getName(),
                                   binding.getExpression());
      }
    }

    methodBuilder.addStatement("return $1L", PARAMETER_BINDING_LOCAL_VARIABLE);
    return methodBuilder.build();
  }

  /**
   * Maps the binding type to its add method. Any other type throws an unchecked
   * IllegalArgumentException, which escapes applyTemplates as is rather than as a
   * TemplatingException.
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
        throw new IllegalArgumentException("Parameter type not supported: " + binding.getParameterType());
    }
  }

  private MethodSpec generateGetParameterValuesMethod() {
    final MethodSpec.Builder methodBuilder = methodBuilder(GET_PARAMETER_VALUES_METHOD)
        .addModifiers(PROTECTED)
        .returns(getParameterValuesMultiMapType())
        .addAnnotation(Override.class);

    // The declared type is the full wildcard MultiMap, while MultiMap.class is passed so that the
    // constructor renders as `new MultiMap<>()`.
    methodBuilder.addStatement("final $T $L = new $T<>()",
                               getParameterValuesMultiMapType(),
                               PARAMETER_VALUES_LOCAL_VARIABLE,
                               MultiMap.class);

    // One put per trigger parameter: the key is the external name, and the value is
    // getTypedValueOrNull applied to the field named from the internal name, exactly as
    // getParameter names it.
    for (TriggerParameter parameter : trigger.getParameters()) {
      methodBuilder.addStatement("$L.put($S, $L($L))",
                                 PARAMETER_VALUES_LOCAL_VARIABLE,
                                 parameter.getExternalName(),
                                 GET_TYPED_VALUE_OR_NULL_METHOD,
                                 getJavaLowerCamelNameFromXml(parameter.getInternalName()));
    }

    methodBuilder.addStatement("return $L", PARAMETER_VALUES_LOCAL_VARIABLE);

    return methodBuilder.build();
  }

  private ParameterizedTypeName getParameterValuesMultiMapType() {
    final ParameterizedTypeName wildcardTypedValueType = ParameterizedTypeName.get(ClassName.get(TypedValue.class),
                                                                                   WildcardTypeName.subtypeOf(Object.class));
    return ParameterizedTypeName.get(ClassName.get(MultiMap.class), ClassName.get(String.class), wildcardTypedValueType);
  }

  /**
   * Two constants are added: the operation's path template and the trigger's items expression.
   */
  private void addClassConstants(final TypeSpec.Builder valueProviderClassBuilder) {
    valueProviderClassBuilder.addField(getConstantStringField(PATH_TEMPLATE_FIELD, operation.getPath()))
        .addField(getConstantStringField(ITEMS_EXPRESSION_FIELD, trigger.getItemsExpression()));
  }

  /**
   * Fields follow the order of the trigger's parameter list, with one per parameter and no merging
   * by name.
   */
  private void addParameters(final TypeSpec.Builder triggerClassBuilder) {
    for (TriggerParameter parameter : trigger.getParameters()) {
      triggerClassBuilder.addField(getParameter(parameter));
    }
  }

  /**
   * The name comes from the same getJavaLowerCamelNameFromXml call used in getParameterValues, so
   * each put refers to an existing field; the type is resolved from the parameter's type through
   * getJavaType.
   */
  private FieldSpec getParameter(final TriggerParameter parameter) {
    final FieldSpec.Builder fieldBuilder = FieldSpec
        .builder(getJavaType(parameter.getParameterType()),
                 getJavaLowerCamelNameFromXml(parameter.getInternalName()),
                 PRIVATE)
        .addAnnotation(Parameter.class);
    return fieldBuilder.build();
  }
}
