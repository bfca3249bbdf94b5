/*
 * Generates, with JavaPoet, the source of an operation class whose superclass is
 * BaseAdapterRestOperation and whose method returns a Result of an InputStream and
 * HttpResponseAttributes. It overrides the superclass's hooks to add getRequestBindings and
 * getResponseBindings methods built from the operation's parameter bindings, and a static import
 * of getTypedValueOrNull. The emitted operation body first gathers every parameter into a
 * parameterValues MultiMap keyed by external name. The shared request code and builder creation
 * follow it, then a call to performOperation or performVoidOperation.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.operation;

import com.garletia.connectivity.rest.commons.api.operation.BaseAdapterRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.source.RequestParameterBinding;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.ParameterBinding;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;
import com.squareup.javapoet.WildcardTypeName;

import java.io.InputStream;
import java.nio.file.Path;
import java.util.List;

import javax.lang.model.element.Modifier;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Generates operations that extend {@link BaseAdapterRestOperation}.
 */
public class SdkAdapterOperation extends AbstractSdkOperation {

  /**
   * Names of methods and locals written into the generated source; the add and getter names must
   * match methods of RequestParameterBinding and RestSdkUtils or the output will not compile.
   */
  private static final String GET_REQUEST_BINDINGS_METHOD = "getRequestBindings";
  private static final String GET_RESPONSE_BINDINGS_METHOD = "getResponseBindings";
  private static final String PARAMETER_BINDING_LOCAL_VARIABLE = "parameterBinding";
  private static final String ADD_URI_BINDING_METHOD = "addUriParamBinding";
  private static final String ADD_QUERY_BINDING_METHOD = "addQueryParamBinding";
  private static final String ADD_HEADER_BINDING_METHOD = "addHeaderBinding";
  private static final String ADD_BODY_BINDING_METHOD = "body";
  private static final String PARAMETER_VALUES_LOCAL_VARIABLE = "parameterValues";
  private static final String GET_TYPED_VALUE_OR_NULL_METHOD = "getTypedValueOrNull";

  public SdkAdapterOperation(Path outputDir,
                             ConnectorModel connectorModel,
                             SdkConnector sdkConnector,
                             ConnectorOperation operation,
                             RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    super(outputDir, connectorModel, sdkConnector, operation, runConfiguration);
  }

  @Override
  protected Class<? extends BaseRestOperation> getSuperclass() {
    return BaseAdapterRestOperation.class;
  }

  @Override
  public FieldSpec generateExpressionLanguageField() {
    // Returns null, so this operation type offers no expression language field spec.
    return null;
  }

  @Override
  public TypeName generateMethodReturn() {
    return ParameterizedTypeName.get(ClassName.get(Result.class),
                                     ClassName.get(InputStream.class),
                                     ClassName.get(HttpResponseAttributes.class));
  }

  @Override
  protected void configureClassBuilder(TypeSpec.Builder operationClassBuilder) {
    // Both binding methods are always added; an empty Optional becomes null, which yields a method
    // returning an empty RequestParameterBinding.
    operationClassBuilder
        .addMethod(generateRequestBindingsMethod(getOperation().getRequestBindings().orElse(null)))
        .addMethod(generateResponseBindingsMethod(getOperation().getResponseBindings().orElse(null)));
  }

  @Override
  protected void configureJavaFileBuilder(JavaFile.Builder javaFileBuilder) {
    // Lets the bare getTypedValueOrNull(...) calls emitted for each parameter resolve in the
    // generated class.
    javaFileBuilder
        .addStaticImport(RestSdkUtils.class, GET_TYPED_VALUE_OR_NULL_METHOD);
  }

  @Override
  public CodeBlock generateOperationMethodBody() {
    return generateOperationMethodBody("callback");
  }

  /**
   * The parameter values section comes first because the builder line emitted below passes
   * parameterValues, which must already be declared.
   */
  protected CodeBlock generateOperationMethodBody(String callbackParameterName) {
    CodeBlock.Builder methodBody = CodeBlock.builder();

    generateGetParameterValuesSection(getAllParameters(), methodBody);
    methodBody.add("\n");

    generateCommonOperationMethodBody(methodBody);
    methodBody.add("\n");

    // Since && binds tighter than ||, the operation is void when isVoidOperation() is true, or
    // when there is no output metadata resolver and the method needs no body; otherwise the Result
    // from performOperation is returned.
    if (isVoidOperation() || outputMetadataResolver == null && !operationMethodRequiresBody()) {
      methodBody.addStatement("performVoidOperation(connection, config, builder, parameterValues)");
    } else {
      methodBody.addStatement("return performOperation(connection, config, builder, parameterValues)");
    }

    return methodBody.build();
  }

  @Override
  protected void generateRestRequestBuilderInitialization(CodeBlock.Builder methodBody, String baseUriString) {
    // For an HTTP method named get this emits createRestRequestBuilder(<base uri>, requestPath,
    // HttpConstants.Method.GET, parameters, parameterValues). It uses add, not addStatement, so
    // the text ends without a semicolon or newline.
    methodBody.add("$1T builder = createRestRequestBuilder($2L, requestPath, $3T.$4L, parameters, parameterValues)",
                   RestRequestBuilder.class,
                   baseUriString,
                   HttpConstants.Method.class,
                   getOperation().getHttpMethod().name().toUpperCase());
  }

  private MethodSpec generateRequestBindingsMethod(List<ParameterBinding> parameterBindings) {
    return generateBindingMethod(parameterBindings, GET_REQUEST_BINDINGS_METHOD);
  }

  private MethodSpec generateResponseBindingsMethod(List<ParameterBinding> parameterBindings) {
    return generateBindingMethod(parameterBindings, GET_RESPONSE_BINDINGS_METHOD);
  }

  /**
   * Builds a protected method that creates a RequestParameterBinding, adds one call per binding in
   * list order, and returns it. A QUERY binding named limit, for example, emits
   * parameterBinding.addQueryParamBinding("limit", "<expression>"), with name and expression
   * written as escaped string literals.
   */
  private MethodSpec generateBindingMethod(List<ParameterBinding> parameterBindings, String methodName) {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(methodName)
        .addModifiers(Modifier.PROTECTED)
        .returns(RequestParameterBinding.class);

    methodBuilder.addStatement("$1T $2L = new $1T()", RequestParameterBinding.class, PARAMETER_BINDING_LOCAL_VARIABLE);

    // A null list still yields a valid method that returns an empty binding.
    if (parameterBindings != null) {
      for (ParameterBinding binding : parameterBindings) {
        methodBuilder
            .addStatement("$L.$L($S, $S)",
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
   * Maps each binding's parameter type to the RequestParameterBinding method that records it. A
   * type that matches no case reaches the IllegalArgumentException, and a null type makes the
   * switch throw NullPointerException.
   */
  private String getParameterBindingAddMethodName(ParameterBinding binding) {
    switch (binding.getParameterType()) {
      case QUERY:
        return ADD_QUERY_BINDING_METHOD;
      case HEADER:
        return ADD_HEADER_BINDING_METHOD;
      case URI:
        return ADD_URI_BINDING_METHOD;
      case BODY:
        return ADD_BODY_BINDING_METHOD;
    }

    throw new IllegalArgumentException("Parameter type not supported: " + binding.getParameterType());
  }

  /**
   * Emits final MultiMap<String, TypedValue<?>> parameterValues = new MultiMap<>() and then one
   * put per parameter. A parameter with Java name userId and external name user-id emits
   * parameterValues.put("user-id", getTypedValueOrNull(userId)).
   */
  private void generateGetParameterValuesSection(List<SdkParameter> sdkParameters, CodeBlock.Builder methodBody) {
    methodBody.addStatement("final $T $L = new $T<>()",
                            getParameterValuesMultiMapType(),
                            PARAMETER_VALUES_LOCAL_VARIABLE,
                            MultiMap.class);
    for (SdkParameter sdkParameter : sdkParameters) {
      methodBody
          .addStatement("$L.put($S, $L($L))",
                        PARAMETER_VALUES_LOCAL_VARIABLE,
                        sdkParameter.getExternalName(),
                        GET_TYPED_VALUE_OR_NULL_METHOD,
                        sdkParameter.getJavaName());
    }
  }

  /**
   * JavaPoet renders a wildcard bounded only by Object as a plain ?, so the declared type reads
   * MultiMap<String, TypedValue<?>>.
   */
  private ParameterizedTypeName getParameterValuesMultiMapType() {
    ParameterizedTypeName wildcardTypedValueType =
        ParameterizedTypeName.get(ClassName.get(TypedValue.class), WildcardTypeName.subtypeOf(Object.class));

    return ParameterizedTypeName.get(ClassName.get(MultiMap.class),
                                     ClassName.get(String.class),
                                     wildcardTypedValueType);
  }

  @Override
  protected boolean requiresCallbackParameter() {
    return false;
  }
}
