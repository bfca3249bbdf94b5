/*
 * Generates an abstract config class, named with a "Base" suffix and placed in a ".base"
 * subpackage, that extends the given superclass. When the connector model has interceptors, it
 * adds an overriding getResponseInterceptorDescriptor method whose body declares two complementary
 * status-code matchers based on RestError.getErrorByCode and a descriptor builder. It then
 * declares up to two Consumer configurators, one for on-error interceptors and one for all the
 * others, and registers each with when(...) under its matcher. Each interceptor becomes one
 * expression(...) call carrying only its non-null match, reason phrase, status code, body and
 * headers expressions.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.configuration.layers;

import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.HttpResponseInterceptorDescriptor;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.builder.HttpResponseInterceptorDescriptorBuilder;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.builder.PreconditionHttpResponseInterceptorDelegateDescriptorBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorInterceptor;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.JavaFile;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.nio.file.Path;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javax.lang.model.element.Modifier;

public class SdkConfigBaseLayer extends AbstractSdkConfigLayer {

  private final TypeName superclass;
  private static final String GET_RESPONSE_INTERCEPTOR_DESCRIPTOR = "getResponseInterceptorDescriptor";

  public SdkConfigBaseLayer(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                            String javaClassName, String packageName, TypeName superclass, RestSdkRunConfiguration
                                    runConfiguration) {
    super(outputDir, connectorModel, sdkConnector, javaClassName, packageName, runConfiguration);
    this.superclass = superclass;
  }

  @Override
  public String getJavaClassName() {
    // Appends to the inherited name, so "ApiConfig" becomes "ApiConfigBase".
    return super.getJavaClassName() + "Base";
  }

  @Override
  public String getPackage() {
    // Appends to the inherited package, so package "p" becomes "p.base".
    return super.getPackage() + ".base";
  }

  @Override
  public void applyTemplates() throws TemplatingException {
    generateConfigClass();
  }

  private void generateConfigClass() throws TemplatingException {

    TypeSpec.Builder configClassBuilder = TypeSpec.classBuilder(this.getJavaClassName())
        .addModifiers(Modifier.PUBLIC)
        .addModifiers(Modifier.ABSTRACT)
        .superclass(superclass);

    // With a null or empty interceptor list, the generated class gets no methods of its own.
    if (connectorModel.getInterceptors() != null && connectorModel.getInterceptors().size() > 0) {
      addResponseInterceptorDescriptor(configClassBuilder);
    }

    JavaFile.Builder javaFileBuilder =
        getJavaFileBuilderForClass(configClassBuilder.build(), getPackage());

    writeJavaFile(javaFileBuilder.build());
  }

  private CodeBlock generateInterceptorDescriptor() {
    CodeBlock.Builder methodBody = CodeBlock.builder();

    // The two matchers are exact negations of each other, so any status code satisfies exactly one
    // of them.
    methodBody.addStatement(
        "$1T.Matcher isRestSdkErrorPrecondition = statusCode -> $2T.getErrorByCode(statusCode).isPresent()",
        PreconditionHttpResponseInterceptorDelegateDescriptorBuilder.class, RestError.class);
    methodBody.addStatement(
        "$1T.Matcher isRestSdkNotErrorPrecondition = statusCode -> !$2T.getErrorByCode(statusCode).isPresent()",
        PreconditionHttpResponseInterceptorDelegateDescriptorBuilder.class, RestError.class);

    methodBody.addStatement(
        "$1T httpResponseInterceptorDescriptorBuilder = $2T.builder()",
        HttpResponseInterceptorDescriptorBuilder.class,
        HttpResponseInterceptorDescriptor.class);

    // The interceptors are split by isOnError, so each one lands in exactly one of the two lists.
    List<ConnectorInterceptor> interceptorsOnError =
        connectorModel.getInterceptors().stream().filter(x -> x.isOnError()).collect(Collectors.toList());

    List<ConnectorInterceptor> interceptorsOnSuccess =
        connectorModel.getInterceptors().stream().filter(x -> !x.isOnError()).collect(Collectors.toList());

    // A configurator is declared and registered only when its list is non-empty, so a model with
    // only error interceptors yields a single when(...) call.
    if (interceptorsOnError != null && interceptorsOnError.size() > 0) {
      generateInterceptorDescriptorBlocks(methodBody, interceptorsOnError, "onErrorInterceptorDescriptorConfigurator");
      methodBody.addStatement("httpResponseInterceptorDescriptorBuilder.when(isRestSdkErrorPrecondition, onErrorInterceptorDescriptorConfigurator)");
    }

    if (interceptorsOnSuccess != null && interceptorsOnSuccess.size() > 0) {
      generateInterceptorDescriptorBlocks(methodBody, interceptorsOnSuccess, "onSuccessInterceptorDescriptorConfigurator");
      methodBody.addStatement("httpResponseInterceptorDescriptorBuilder.when(isRestSdkNotErrorPrecondition, onSuccessInterceptorDescriptorConfigurator)");
    }

    // Emitted after every when(...) registration, so the returned descriptor includes both
    // configurators.
    methodBody.addStatement("return httpResponseInterceptorDescriptorBuilder.build()");

    return methodBody.build();
  }

  /**
   * Emits a single Java statement in raw fragments. For one interceptor with only an expression
   * "cond", the output is onErrorInterceptorDescriptorConfigurator = b -> b.expression(e ->
   * e.matchExpression("cond")) followed by ";". The variable name is concatenated into the format
   * string, so it must not contain a '$' sign, which JavaPoet would read as a placeholder.
   */
  private void generateInterceptorDescriptorBlocks(CodeBlock.Builder methodBody, List<ConnectorInterceptor> interceptors, String variableConfiguratorName) {
    methodBody
        .add(
            "$1T<$2T> " + variableConfiguratorName + " = b -> b",
            Consumer.class,
            PreconditionHttpResponseInterceptorDelegateDescriptorBuilder.class);

    for (ConnectorInterceptor connectorInterceptor : interceptors) {
      methodBody.add(".expression(e -> e");

      // Each optional part is emitted only when non-null and quoted as a string literal by $S; an
      // interceptor with every part null yields a bare ".expression(e -> e)".
      if (connectorInterceptor.getExpression() != null) {
        methodBody.add(
            ".matchExpression($S)\n", connectorInterceptor.getExpression());
      }
      if (connectorInterceptor.getReasonPhrase() != null) {
        methodBody.add(
            ".reasonPhraseExpression($S)\n", connectorInterceptor.getReasonPhrase());
      }
      if (connectorInterceptor.getStatusCode() != null) {
        methodBody.add(
            ".statusCodeExpression($S)\n", connectorInterceptor.getStatusCode());
      }
      if (connectorInterceptor.getBody() != null) {
        methodBody.add(
            ".bodyExpression($S)\n", connectorInterceptor.getBody());
      }
      if (connectorInterceptor.getHeaders() != null) {
        methodBody.add(
            ".headersExpression($S)\n", connectorInterceptor.getHeaders());
      }

      methodBody.add(")\n");
    }

    // The statement is built with add rather than addStatement, so its terminating semicolon has
    // to be written here.
    methodBody.add(";");
  }

  private void addResponseInterceptorDescriptor(final TypeSpec.Builder configClassBuilder) {
    // Public and returning HttpResponseInterceptorDescriptor to match the overridden signature,
    // and its body is the block built by generateInterceptorDescriptor.
    final MethodSpec getInterceptors = MethodSpec
        .methodBuilder(GET_RESPONSE_INTERCEPTOR_DESCRIPTOR)
        .returns(TypeName.get(HttpResponseInterceptorDescriptor.class))
        .addModifiers(Modifier.PUBLIC)
        .addAnnotation(Override.class)
        .addCode(generateInterceptorDescriptor())
        .build();
    configClassBuilder.addMethod(getInterceptors);
  }
}
