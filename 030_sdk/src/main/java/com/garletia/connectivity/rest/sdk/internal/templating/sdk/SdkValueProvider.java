/*
 * Generates, through JavaPoet, the Java source of a value provider class that extends
 * RestValueProvider for one parameter of one SDK operation. The constructor looks up the connector
 * model's value resolver whose name equals the parameter's value resolver reference id.
 * applyTemplates then builds the class from a constructor, four overriding methods, string
 * constants and @Parameter fields, and writes it with a static import of getTypedValueOrNull. The
 * generated methods refer to the constants and fields by name, so the names used here must stay in
 * step. The mapping from resolver parameters to operation parameters is computed once, cached, and
 * shared by the field and getParameterValues generation.
 */
package com.garletia.connectivity.rest.sdk.internal.templating.sdk;

import com.garletia.connectivity.rest.commons.api.datasense.valueprovider.RestValueProvider;
import com.garletia.connectivity.rest.commons.api.source.RequestParameterBinding;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterBinding;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueresolver.ValueResolver;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueresolver.ValueResolverParameter;
import com.garletia.connectivity.rest.sdk.internal.templating.JavaTemplateEntity;
import com.garletia.connectivity.rest.sdk.internal.util.JavaUtils;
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

  /**
   * Names of the generated static constants; the same constants are used when emitting the
   * constructor and getPathTemplate, so renaming one keeps declaration and use in step.
   */
  private static final String ITEMS_EXPRESSION_FIELD = "ITEMS_EXPRESSION";
  private static final String ITEM_VALUE_EXPRESSION_FIELD = "ITEM_VALUE_EXPRESSION";
  private static final String ITEM_NAME_EXPRESSION_FIELD = "ITEM_NAME_EXPRESSION";
  private static final String PATH_TEMPLATE_FIELD = "PATH";

  private final SdkOperation sdkOperation;
  private final Parameter parameter;
  private final ValueResolver valueResolverModel;
  /**
   * Lazily filled by getOperationValueResolverParameters; null means the mapping has not been
   * built yet.
   */
  private Map<String, SdkParameter> operationParameters = null;

  public SdkValueProvider(Path outputDir, ConnectorModel connectorModel, Parameter parameter, SdkOperation operation,
      RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.parameter = parameter;
    this.sdkOperation = operation;

    // Obtain value resolver for the parameter.
    this.valueResolverModel = connectorModel.getValueResolvers().stream()
        .filter(x -> x.getName().equals(parameter.getValueResolverReference().getId())).findFirst().orElse(null);
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    // Writes exactly one Java file per call.
    generateValueProviderClass();
  }

  public String getPackage() {
    // For a base package "com.acme" the generated class lands in
    // "com.acme.internal.metadata.values".
    return connectorModel.getBasePackage() + ".internal.metadata.values";
  }

  public String getJavaClassName() {
    // Combines the operation class name, the parameter's internal name in upper camel case and
    // "ValueProvider", so each operation and parameter pair gets its own class name.
    return sdkOperation.getJavaClassName() + JavaUtils.getJavaUpperCamelNameFromXml(parameter.getInternalName())
        + "ValueProvider";
  }

  private void generateValueProviderClass() throws TemplatingException {
    // The constructor and getPathTemplate refer to constants that addClassConstants adds, and
    // getParameterValues refers to fields that addParameters adds, so both must run before build()
    // is called below.
    final TypeSpec.Builder valueProviderClassBuilder = TypeSpec.classBuilder(getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .superclass(RestValueProvider.class)
        .addMethod(generateConstructor())
        .addMethod(generateGetPathTemplateMethod())
        .addMethod(generateGetRequestBuilderMethod())
        .addMethod(generateGetParameterBindingMethod())
        .addMethod(generateGetParameterValuesMethod());
    addClassConstants(valueProviderClassBuilder);
    addParameters(valueProviderClassBuilder);

    // Get JavaFile.Builder in order to add the getTypedValueOrNull import.
    final JavaFile.Builder javaFileBuilder =
        getJavaFileBuilderForClass(valueProviderClassBuilder.build(), getPackage());
    // getTypedValueOrNull is emitted with $L as a bare identifier, so JavaPoet cannot import it by
    // itself; the static import makes the unqualified call in getParameterValues resolve.
    javaFileBuilder.addStaticImport(RestSdkUtils.class, GET_TYPED_VALUE_OR_NULL_METHOD);
    writeJavaFile(javaFileBuilder.build());
  }

  /**
   * Generates the following constructor:
   *
   * public ValueProviderClassName() { super(ITEMS_EXPRESSION, ITEM_VALUE_EXPRESSION, ITEM_NAME_EXPRESSION); }
   *
   * @return The constructor method.
   */
  private MethodSpec generateConstructor() {
    final MethodSpec.Builder constructorBuilder = MethodSpec.constructorBuilder().addModifiers(Modifier.PUBLIC);
    // $L writes the constant names as identifiers rather than quoted strings, so the generated
    // super call passes the constants' values.
    constructorBuilder.addStatement("super($L, $L, $L)", ITEMS_EXPRESSION_FIELD, ITEM_VALUE_EXPRESSION_FIELD,
        ITEM_NAME_EXPRESSION_FIELD);
    return constructorBuilder.build();
  }

  /**
   * Generates the method:
   *
   * @Override
   * protected String getPathTemplate() {
   *   return PATH
   * }
   *
   * @return The getPathTemplate method.
   */
  private MethodSpec generateGetPathTemplateMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PATH_TEMPLATE_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(String.class)
        .addAnnotation(Override.class);
    // Returns the PATH constant, which holds the value resolver's path template.
    methodBuilder.addStatement("return $L", PATH_TEMPLATE_FIELD);
    return methodBuilder.build();
  }

  /**
   * Generates the method:
   *
   * @Override
   * protected RestRequestBuilder getRequestBuilder(String path) {
   *   return new RestRequestBuilder(connection.getBaseUri(), path, Method.GET/POST/PUT/PATCH/DELETE);
   * }
   *
   * @return The getRequestBuilder method.
   */
  private MethodSpec generateGetRequestBuilderMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_REQUEST_BUILDER_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(RestRequestBuilder.class)
        .addAnnotation(Override.class)
        .addParameter(String.class, "path");
    // The enum constant is the resolver's HTTP method name upper-cased, so a method named get
    // becomes HttpConstants.Method.GET; the upper-cased name must match a constant of that enum.
    methodBuilder.addStatement("return new $T(connection.getBaseUri(), path, $T.$L)", RestRequestBuilder.class,
        HttpConstants.Method.class, valueResolverModel.getMethod().name().toUpperCase());
    return methodBuilder.build();
  }

  /**
   * Generates the method:
   *
   * @Override
   * protected RequestParameterBinding getParameterBinding() {
   *   RequestParameterBinding binding = new RequestParameterBinding();
   *   binding.addHeaderBinding(...);
   *   binding.addUriParamBinding(...);
   *   binding.addQueryParamBinding(...);
   *   return binding;
   * }
   *
   * @return The getParameterBinding method.
   */
  private MethodSpec generateGetParameterBindingMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PARAMETER_BINDING_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(RequestParameterBinding.class)
        .addAnnotation(Override.class);
    // With a null or empty binding list the generated method just returns a new, empty
    // RequestParameterBinding.
    if (valueResolverModel.getParameterBindings() != null && valueResolverModel.getParameterBindings().size() > 0) {
      methodBuilder.addStatement("$1T $2L = new $1T()", RequestParameterBinding.class, PARAMETER_BINDING_LOCAL_VARIABLE);
      for (final ParameterBinding binding : valueResolverModel.getParameterBindings()) {
        // One add call per binding, in list order; $S emits the name and expression as escaped
        // string literals.
        methodBuilder.addStatement("$L.$L($S, $S)", PARAMETER_BINDING_LOCAL_VARIABLE,
            getParameterBindingAddMethodName(binding), binding.getName(), binding.getExpression());
      }
      methodBuilder.addStatement("return $1L", PARAMETER_BINDING_LOCAL_VARIABLE);
    } else {
      methodBuilder.addStatement("return new $1T()", RequestParameterBinding.class);
    }
    return methodBuilder.build();
  }

  private String getParameterBindingAddMethodName(final ParameterBinding binding) {
    // Chooses the RequestParameterBinding add method by binding type; any other type throws
    // IllegalArgumentException while generating, which stops generation of this class.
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

  /**
   * Generates the method:
   *
   * @Override
   * protected MultiMap<String, TypedValue<?>> getParameterValues() {
   *   final MultiMap<String, TypedValue<?>> parameterValues = new MultiMap();
   *   parameterValues.put("parameterName1", getTypedValueOrNull(parameterName1));
   *   parameterValues.put("parameterName2", getTypedValueOrNull(parameterName2));
   *   ...
   *   return parameterValues;
   * }
   *
   * @return The getParameterValues method.
   */
  private MethodSpec generateGetParameterValuesMethod() {
    final MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_PARAMETER_VALUES_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(getParameterValuesMultiMapType())
        .addAnnotation(Override.class);

    // The check is on the resolver's parameter list, while the loop walks the mapped map, whose
    // keys are the same resolver parameter names.
    if (!valueResolverModel.getParameters().isEmpty()) {
      // The local variable is declared with the generic type, but it is created as a raw MultiMap.
      methodBuilder.addStatement("final $T $L = new $T()", getParameterValuesMultiMapType(),
          PARAMETER_VALUES_LOCAL_VARIABLE, MultiMap.class);
      final Map<String, SdkParameter> operationSdkParameter = getOperationValueResolverParameters();
      // HashMap iteration order, not declaration order, decides the order of the emitted put
      // calls.
      for (final String parameterName : operationSdkParameter.keySet()) {
        final SdkParameter sdkParameter = operationSdkParameter.get(parameterName);
        // The key is the resolver parameter name as a string literal, and the value wraps the
        // field that addParameters declares under the same Java name.
        methodBuilder.addStatement("$L.put($S, $L($L))", PARAMETER_VALUES_LOCAL_VARIABLE, parameterName,
            GET_TYPED_VALUE_OR_NULL_METHOD, sdkParameter.getJavaName());
      }
      methodBuilder.addStatement("return $L", PARAMETER_VALUES_LOCAL_VARIABLE);
    } else {
      methodBuilder.addStatement("return new $T()", getParameterValuesMultiMapType());
    }
    return methodBuilder.build();
  }

  /**
   * Returns a map between value resolver parameters and SDK operation parameters.
   *
   * @return a map between value resolver parameters and SDK operation parameters.
   */
  private Map<String, SdkParameter> getOperationValueResolverParameters() {
    // Later calls return the cached map, so addParameters and getParameterValues see the same
    // SdkParameter instances.
    if (this.operationParameters != null) {
      return this.operationParameters;
    }
    final Map<String, SdkParameter> operationParameters = new HashMap<String, SdkParameter>();
    for (final ValueResolverParameter valueResolverParameter : valueResolverModel.getParameters()) {
      // The argument is looked up by the resolver parameter name and is read as "<kind>.<name>";
      // for example "uriParameters.userId" gives kind "uriParameters" and name "userId".
      final String parameterArgument = parameter.getValueResolverReference().getArguments().get(
          valueResolverParameter.getName());
      // split takes a regex, so the dot is escaped; a bare "." would match every character.
      final String[] argumentValue = parameterArgument.split("\\.");
      final String parameterTypeString = argumentValue[0];
      final String parameterName = argumentValue[1];

      final ParameterType parameterType;
      // Transform ParameterType name into an enumeration
      if (parameterTypeString.startsWith("uriParameter")) {
        parameterType = ParameterType.URI;
      } else if (parameterTypeString.startsWith("queryParameter")) {
        parameterType = ParameterType.QUERY;
      } else {
        parameterType = ParameterType.HEADER;
      }

      // Binds each resolver parameter name to the operation's SdkParameter of the derived type and
      // name.
      operationParameters.put(valueResolverParameter.getName(),
          sdkOperation.getSdkParameter(parameterType, parameterName));
    }
    this.operationParameters = operationParameters;
    return this.operationParameters;
  }

  private ParameterizedTypeName getParameterValuesMultiMapType() {
    // Builds MultiMap<String, TypedValue<?>>; the wildcard subtype of Object renders as a bare
    // "?".
    final ParameterizedTypeName wildcardTypedValueType =
        ParameterizedTypeName.get(ClassName.get(TypedValue.class), WildcardTypeName.subtypeOf(Object.class));
    return ParameterizedTypeName.get(ClassName.get(MultiMap.class), ClassName.get(String.class), wildcardTypedValueType);
  }

  /**
   * Add the class constants of the value provider class, of the following name: ITEMS_EXPRESSION ITEM_VALUE_EXPRESSION ITEM_NAME_EXPRESSION PATH Where
   * PATH is the path template of the value resolver.
   *
   * @param valueProviderClassBuilder builder for the value provider class.
   */
  private void addClassConstants(final TypeSpec.Builder valueProviderClassBuilder) {
    // Fills the four constants from the resolver's items expression, value expression, display
    // name expression and path, matching the arguments read by the generated constructor and
    // getPathTemplate.
    valueProviderClassBuilder.addField(getConstantStringField(ITEMS_EXPRESSION_FIELD, valueResolverModel
        .getItemsExpression()))
        .addField(getConstantStringField(ITEM_VALUE_EXPRESSION_FIELD, valueResolverModel.getValueExpression()))
        .addField(getConstantStringField(ITEM_NAME_EXPRESSION_FIELD, valueResolverModel.getDisplayNameExpression()))
        .addField(getConstantStringField(PATH_TEMPLATE_FIELD, valueResolverModel.getPath()));
  }

  private void addParameters(final TypeSpec.Builder valueResolverClassBuilder) {
    final Map<String, SdkParameter> operationSdkParameters = getOperationValueResolverParameters();
    for (final String parameterName : operationSdkParameters.keySet()) {
      // Adds one field per mapped resolver parameter, typed and named from its SdkParameter.
      valueResolverClassBuilder.addField(getParameterFieldSpec(operationSdkParameters.get(parameterName)));
    }
  }

  /**
   * Generates the field for a parameter:
   *
   * @Parameter private String parameter;
   * @param sdkParameter The parameter.
   * @return The FieldSpec of the parameter.
   */
  private FieldSpec getParameterFieldSpec(final SdkParameter sdkParameter) {
    // The annotation is given by its fully qualified name because the imported Parameter is the
    // connector model class with the same simple name.
    final FieldSpec.Builder fieldBuilder = FieldSpec
        .builder(sdkParameter.getTypeName(), sdkParameter.getJavaName(), Modifier.PRIVATE)
        .addAnnotation(org.mule.runtime.extension.api.annotation.param.Parameter.class);
    return fieldBuilder.build();
  }


}
