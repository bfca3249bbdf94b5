/*
 * Generates, with JavaPoet, the Java source of one value-provider class for a single operation
 * parameter, extending RestValueProvider. The constructor finds the connector model's value
 * resolver whose name equals the parameter's resolver reference id. applyTemplates then builds the
 * class: a constructor, four overriding methods, string constants, and one annotated field per
 * resolver parameter. It writes the class into the connector's internal.metadata.values package.
 * The mapping from resolver parameters to operation parameters is computed once and cached in
 * operationParameters, so the generated fields and the getParameterValues body use the same Java
 * names.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import com.garletia.connectivity.rest.commons.api.datasense.valueprovider.RestValueProvider;
import com.garletia.connectivity.rest.commons.api.source.RequestParameterBinding;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueresolver.ValueResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueresolver.ValueResolverParameter;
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
import java.util.HashMap;
import java.util.Map;

import javax.lang.model.element.Modifier;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.HttpConstants;

public class SdkValueProvider extends JavaTemplateEntity {

  private static final String GET_TYPED_VALUE_OR_NULL_METHOD = "getTypedValueOrNull";
  private static final String GET_PATH_TEMPLATE_METHOD = "getPathTemplate";
  private static final String GET_REQUEST_BUILDER_METHOD = "getRequestBuilder";
  private static final String GET_PARAMETER_BINDING_METHOD = "getParameterBinding";
  private static final String PARAMETER_BINDING_LOCAL_VARIABLE = "binding";
  private static final String ADD_URI_BINDING_METHOD = "addUriParamBinding";
  private static final String ADD_QUERY_BINDING_METHOD = "addQueryParamBinding";
  private static final String ADD_HEADER_BINDING_METHOD = "addHeaderBinding";
  private static final String GET_PARAMETER_VALUES_METHOD = "getParameterValues";
  private static final String PARAMETER_VALUES_LOCAL_VARIABLE = "parameterValues";
  private static final String ITEMS_EXPRESSION_FIELD = "ITEMS_EXPRESSION";
  private static final String ITEM_VALUE_EXPRESSION_FIELD = "ITEM_VALUE_EXPRESSION";
  private static final String ITEM_NAME_EXPRESSION_FIELD = "ITEM_NAME_EXPRESSION";
  private static final String PATH_TEMPLATE_FIELD = "PATH";

  private final SdkOperation sdkOperation;
  private final Parameter parameter;
  private final ValueResolver valueResolverModel;
  /**
   * Maps each resolver parameter name to the operation's SdkParameter; it stays null until
   * getOperationValueResolverParameters first runs, which then fills it.
   */
  private Map<String, SdkParameter> operationParameters = null;

  public SdkValueProvider(Path outputDir, ConnectorModel connectorModel,
                          Parameter parameter, SdkOperation operation,
                          RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);

    this.parameter = parameter;
    this.sdkOperation = operation;
    // Takes the first resolver whose name equals the reference id, or null if none does; every
    // generate method below dereferences it, so a matching resolver must exist before
    // applyTemplates.
    this.valueResolverModel = connectorModel.getValueResolvers().stream()
        .filter(x -> x.getName().equals(parameter.getValueResolverReference().getId()))
        .findFirst().orElse(null);
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    this.generateValueProviderClass();
  }

  public String getPackage() {
    return this.connectorModel.getBasePackage() + ".internal.metadata.values";
  }

  public String getJavaClassName() {
    // Joins the operation's class name, the parameter's internal name in upper camel form and a
    // fixed suffix, so each operation and parameter pair gets its own class name.
    return this.sdkOperation.getJavaClassName() +
           JavaUtils.getJavaUpperCamelNameFromXml(this.parameter.getInternalName()) +
           "ValueProvider";
  }

  private void generateValueProviderClass() throws TemplatingException {
    TypeSpec.Builder valueProviderClassBuilder = TypeSpec.classBuilder(this.getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(RestValueProvider.class)
        .addMethod(this.generateConstructor())
        .addMethod(this.generateGetPathTemplateMethod())
        .addMethod(this.generateGetRequestBuilderMethod())
        .addMethod(this.generateGetParameterBindingMethod())
        .addMethod(this.generateGetParameterValuesMethod());
    // Declares the constants that the generated constructor and getPathTemplate refer to by name.
    this.addClassConstants(valueProviderClassBuilder);
    // Adds one field per resolver parameter, named after the operation parameter's Java name;
    // getParameterValues reads these fields.
    this.addParameters(valueProviderClassBuilder);

    JavaFile.Builder javaFileBuilder =
        getJavaFileBuilderForClass(valueProviderClassBuilder.build(), this.getPackage());
    // The static import lets the generated getParameterValues call getTypedValueOrNull
    // unqualified.
    javaFileBuilder.addStaticImport(RestSdkUtils.class, GET_TYPED_VALUE_OR_NULL_METHOD);

    writeJavaFile(javaFileBuilder.build());
  }

  private MethodSpec generateConstructor() {
    MethodSpec.Builder constructorBuilder =
        MethodSpec.constructorBuilder().addModifiers(Modifier.PUBLIC);
    // The generated constructor hands the items, value and display-name expression constants to
    // the RestValueProvider constructor, in that order.
    constructorBuilder.addStatement("super($L, $L, $L)", ITEMS_EXPRESSION_FIELD,
                                    ITEM_VALUE_EXPRESSION_FIELD, ITEM_NAME_EXPRESSION_FIELD);
    return constructorBuilder.build();
  }

  private MethodSpec generateGetPathTemplateMethod() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PATH_TEMPLATE_METHOD)
        .addModifiers(Modifier.PROTECTED).returns(String.class).addAnnotation(Override.class);
    methodBuilder.addStatement("return $L", PATH_TEMPLATE_FIELD);
    return methodBuilder.build();
  }

  private MethodSpec generateGetRequestBuilderMethod() {
    MethodSpec.Builder methodBuilder =
        MethodSpec.methodBuilder(GET_REQUEST_BUILDER_METHOD).addModifiers(Modifier.PROTECTED)
            .returns(RestRequestBuilder.class).addAnnotation(Override.class)
            .addParameter(String.class, "path");
    // The resolver's HTTP method enum name is uppercased and emitted as a constant name, so a GET
    // resolver produces HttpConstants.Method.GET; the emitted code also reads connection, which
    // the generated class does not declare itself.
    methodBuilder.addStatement("return new $T(connection.getBaseUri(), path, $T.$L)",
                               RestRequestBuilder.class, HttpConstants.Method.class,
                               this.valueResolverModel.getMethod().name().toUpperCase());
    return methodBuilder.build();
  }

  private MethodSpec generateGetParameterBindingMethod() {
    MethodSpec.Builder methodBuilder =
        MethodSpec.methodBuilder(GET_PARAMETER_BINDING_METHOD).addModifiers(Modifier.PROTECTED)
            .returns(RequestParameterBinding.class).addAnnotation(Override.class);

    // A null or empty binding list yields a method that returns a fresh, empty
    // RequestParameterBinding.
    if (this.valueResolverModel.getParameterBindings() != null &&
        this.valueResolverModel.getParameterBindings().size() > 0) {
      methodBuilder.addStatement("$1T $2L = new $1T()", RequestParameterBinding.class,
                                 PARAMETER_BINDING_LOCAL_VARIABLE);
      for (ParameterBinding binding : this.valueResolverModel.getParameterBindings()) {
        // For a QUERY binding named limit with expression e, this emits
        // binding.addQueryParamBinding("limit", "e"); $S quotes both values as string literals.
        methodBuilder.addStatement("$L.$L($S, $S)", PARAMETER_BINDING_LOCAL_VARIABLE,
                                   this.getParameterBindingAddMethodName(binding), binding.getName(),
                                   binding.getExpression());
      }

      methodBuilder.addStatement("return $1L", PARAMETER_BINDING_LOCAL_VARIABLE);
    } else {
      methodBuilder.addStatement("return new $1T()", RequestParameterBinding.class);
    }
    return methodBuilder.build();
  }

  /**
   * Maps a binding's type to the RequestParameterBinding adder to call; any type other than QUERY,
   * HEADER or URI aborts generation with IllegalArgumentException.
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
        throw new IllegalArgumentException(
                                           "Parameter type not supported: "
                                               + binding.getParameterType());
    }
  }

  private MethodSpec generateGetParameterValuesMethod() {
    MethodSpec.Builder methodBuilder =
        MethodSpec.methodBuilder(GET_PARAMETER_VALUES_METHOD).addModifiers(Modifier.PROTECTED)
            .returns(this.getParameterValuesMultiMapType()).addAnnotation(Override.class);

    // Whether the map is filled depends on the resolver's parameter list; the entries themselves
    // come from the cached mapping, which has one entry per resolver parameter.
    if (!this.valueResolverModel.getParameters().isEmpty()) {
      methodBuilder.addStatement("final $T $L = new $T()",
                                 this.getParameterValuesMultiMapType(),
                                 PARAMETER_VALUES_LOCAL_VARIABLE,
                                 MultiMap.class);

      Map<String, SdkParameter> operationSdkParameter =
          this.getOperationValueResolverParameters();
      for (String parameterName : operationSdkParameter.keySet()) {
        SdkParameter sdkParameter = operationSdkParameter.get(parameterName);
        // For resolver parameter userId mapped to an operation parameter with Java name id, this
        // emits parameterValues.put("userId", getTypedValueOrNull(id)); statements follow HashMap
        // iteration order.
        methodBuilder.addStatement("$L.put($S, $L($L))", PARAMETER_VALUES_LOCAL_VARIABLE,
                                   parameterName, GET_TYPED_VALUE_OR_NULL_METHOD,
                                   sdkParameter.getJavaName());
      }

      methodBuilder.addStatement("return $L", PARAMETER_VALUES_LOCAL_VARIABLE);
    } else {
      methodBuilder.addStatement("return new $T()", this.getParameterValuesMultiMapType());
    }

    return methodBuilder.build();
  }

  /**
   * Each resolver parameter is resolved through the reference's argument of the same name; later
   * calls return the cached map.
   */
  private Map<String, SdkParameter> getOperationValueResolverParameters() {
    if (this.operationParameters != null) {
      return this.operationParameters;
    }
    Map<String, SdkParameter> operationParameters = new HashMap<>();

    for (ValueResolverParameter valueResolverParameter : this.valueResolverModel.getParameters()) {
      String parameterArgument =
          this.parameter.getValueResolverReference().getArguments().get(valueResolverParameter
              .getName());
      // The argument must name a parameter kind and a name separated by a dot. For example,
      // "queryParameters.limit" splits into "queryParameters" and "limit". Text after a second dot
      // is ignored.
      String[] argumentValue = parameterArgument.split("\\.");
      String parameterTypeString = argumentValue[0];
      String parameterName = argumentValue[1];
      ParameterType parameterType;
      // Prefixes are matched with startsWith; any prefix that starts with neither uriParameter nor
      // queryParameter is treated as a header.
      if (parameterTypeString.startsWith("uriParameter")) {
        parameterType = ParameterType.URI;
      } else if (parameterTypeString.startsWith("queryParameter")) {
        parameterType = ParameterType.QUERY;
      } else {
        parameterType = ParameterType.HEADER;
      }

      // The operation supplies the SdkParameter by kind and name; the map key stays the resolver's
      // parameter name, not the operation's.
      operationParameters.put(valueResolverParameter.getName(),
                              this.sdkOperation.getSdkParameter(parameterType, parameterName));
    }

    this.operationParameters = operationParameters;
    return this.operationParameters;
  }

  private ParameterizedTypeName getParameterValuesMultiMapType() {
    // WildcardTypeName.subtypeOf(Object.class) prints as a bare wildcard, so the generated type
    // reads MultiMap<String, TypedValue<?>>.
    ParameterizedTypeName wildcardTypedValueType =
        ParameterizedTypeName.get(ClassName.get(TypedValue.class), WildcardTypeName
            .subtypeOf(Object.class));
    return ParameterizedTypeName.get(ClassName.get(MultiMap.class), ClassName.get(String.class),
                                     wildcardTypedValueType);
  }

  private void addClassConstants(TypeSpec.Builder valueProviderClassBuilder) {
    // The four constant values are copied from the resolver model: the items, value and
    // display-name expressions and the request path.
    valueProviderClassBuilder
        .addField(this.getConstantStringField(ITEMS_EXPRESSION_FIELD, this.valueResolverModel
            .getItemsExpression()))
        .addField(this.getConstantStringField(ITEM_VALUE_EXPRESSION_FIELD, this.valueResolverModel
            .getValueExpression()))
        .addField(this.getConstantStringField(ITEM_NAME_EXPRESSION_FIELD, this.valueResolverModel
            .getDisplayNameExpression()))
        .addField(this.getConstantStringField(PATH_TEMPLATE_FIELD, this.valueResolverModel
            .getPath()));
  }

  private void addParameters(TypeSpec.Builder valueResolverClassBuilder) {
    Map<String, SdkParameter> operationSdkParameters =
        this.getOperationValueResolverParameters();
    for (String parameterName : operationSdkParameters.keySet()) {
      valueResolverClassBuilder
          .addField(this.getParameterFieldSpec(operationSdkParameters.get(parameterName)));
    }
  }

  private FieldSpec getParameterFieldSpec(SdkParameter sdkParameter) {
    FieldSpec.Builder fieldBuilder =
        FieldSpec.builder(sdkParameter.getTypeName(), sdkParameter.getJavaName(), Modifier.PRIVATE)
            .addAnnotation(org.mule.runtime.extension.api.annotation.param.Parameter.class);

    return fieldBuilder.build();
  }

}
