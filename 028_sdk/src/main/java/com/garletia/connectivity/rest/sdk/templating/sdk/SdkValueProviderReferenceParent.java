/*
 * Generates, through JavaPoet, an abstract value provider class for a parameter whose value
 * provider refers to a shared resolver declaration rather than defining one inline. The generated
 * class carries the resolver name as a constant and builds the runtime resolver declaration from
 * the declaration's parameters. It also caches a static evaluation context in which that
 * declaration is declared. The context is created lazily on the first call to the generated
 * getter, and every later call returns the cached instance.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk;

import com.garletia.connectivity.rest.commons.internal.model.builder.valueprovider.ValueProviderResolverDeclarationBuilder;
import com.garletia.connectivity.rest.commons.internal.model.common.DataType;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.common.SimpleEvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.valueprovider.ValueProviderResolverDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverDeclaration;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.util.JavaUtils;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider.ValueProviderDefinition;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.squareup.javapoet.ClassName;
import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.FieldSpec;
import com.squareup.javapoet.MethodSpec;
import com.squareup.javapoet.ParameterizedTypeName;
import com.squareup.javapoet.TypeName;
import com.squareup.javapoet.TypeSpec;

import java.lang.reflect.Type;
import java.nio.file.Path;
import java.util.Optional;

import javax.lang.model.element.Modifier;

public class SdkValueProviderReferenceParent extends AbstractSdkValueProvider {

  public static final String GLOBAL_EVALUATION_CONTEXT_FIELD = "globalEvaluationContext";
  public static final String GET_VALUE_PROVIDER_RESOLVER_DECLARATION_METHOD =
      "getValueProviderResolverDeclaration";
  public static final String GET_GLOBAL_EVALUATION_CONTEXT_METHOD = "getGlobalEvaluationContext";
  public static final String RESOLVER_NAME_FIELD = "RESOLVER_NAME";

  private final ResolverDeclaration<ValueProviderDefinition> declaration;

  public SdkValueProviderReferenceParent(Path outputDir, ConnectorModel connectorModel,
      Parameter parameter, SdkOperation operation, RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, parameter, operation, runConfiguration);
    // The cast assumes the parameter's value provider is a resolver reference; any other provider
    // kind fails here with a ClassCastException at construction.
    declaration = ((ResolverReference<ValueProviderDefinition>) parameter.getValueProvider())
        .getDeclaration();
  }

  @Override
  protected void buildValueProviderClass(TypeSpec.Builder valueProviderClassBuilder) {

    // The class is marked abstract, so callers reference it through getTypeName rather than
    // instantiating it directly.
    valueProviderClassBuilder
        .addField(generateGlobalContextField())
        .addField(getResolverNameField())
        .addMethod(generateGetGlobalEvaluationContext())
        .addMethod(generateGetValueProviderResolverDeclaration())
        .addModifiers(Modifier.ABSTRACT);

  }

  private FieldSpec getResolverNameField() {
    // The $S placeholder emits the declaration name as a quoted string literal, so the constant
    // holds the name exactly as declared.
    return FieldSpec.builder(String.class, RESOLVER_NAME_FIELD,
        Modifier.PROTECTED, Modifier.STATIC, Modifier.FINAL)
        .initializer("$S", declaration.getName())
        .build();
  }

  private FieldSpec generateGlobalContextField() {
    // The field has no initializer, so it stays null until the generated getter first runs. Being
    // static, one context is shared by every instance of the generated class.
    return FieldSpec
        .builder(ClassName.get(EvaluationContext.class), GLOBAL_EVALUATION_CONTEXT_FIELD)
        .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
        .build();
  }

  private MethodSpec generateGetValueProviderResolverDeclaration() {
    // the generated method returns the runtime (commons) resolver declaration type
    MethodSpec.Builder methodBuilder = MethodSpec
        .methodBuilder(GET_VALUE_PROVIDER_RESOLVER_DECLARATION_METHOD)
        .returns(
            ParameterizedTypeName.get(
                com.garletia.connectivity.rest.commons.internal.model.resolvers.ResolverDeclaration.class,
                new Type[] {ValueProviderResolverDefinition.class}))
        .addModifiers(Modifier.PRIVATE);

    // Both $1T placeholders expand to the same builder type. $L inserts the constant's identifier
    // rather than a literal, so the generated code reads the name from RESOLVER_NAME.
    methodBuilder
        .addStatement("$1T builder = new $1T($2L)",
            ValueProviderResolverDeclarationBuilder.class, RESOLVER_NAME_FIELD);

    // Each resolver parameter appends a .parameter(...) call to this code block. The finished
    // block is then emitted as a single statement.
    CodeBlock.Builder builderBuilder = getValueProviderExpressionBuilder();
    for (ResolverParameter resolverParameter : declaration.getParameters()) {
      // The parameter's type name is mapped to a DataType constant, and its upper-cased name is
      // emitted as DataType.<NAME> inside the generated lambda.
      String dataType = DataType.fromString(resolverParameter.getType().getName())
          .name().toUpperCase();
      builderBuilder
          .add(".parameter($S, p -> p.type($T.$L))", resolverParameter.getName(),
              DataType.class, dataType);
    }

    methodBuilder
        .addStatement(builderBuilder.build())
        .addStatement("return builder.build()");
    return methodBuilder.build();
  }

  private MethodSpec generateGetGlobalEvaluationContext() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_GLOBAL_EVALUATION_CONTEXT_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(ParameterizedTypeName.get(Optional.class, EvaluationContext.class))
        .addAnnotation(Override.class);

    // The null check makes creation happen once. Later calls skip the declare step and return the
    // same context, so the returned Optional is never empty.
    methodBuilder
        .beginControlFlow("if ($L != null)", GLOBAL_EVALUATION_CONTEXT_FIELD)
        .addStatement("return $T.of($L)", Optional.class, GLOBAL_EVALUATION_CONTEXT_FIELD)
        .endControlFlow()
        .addStatement("$L = new $T()", GLOBAL_EVALUATION_CONTEXT_FIELD,
            SimpleEvaluationContext.class)
        .addStatement("$L.declare($L())", GLOBAL_EVALUATION_CONTEXT_FIELD,
            GET_VALUE_PROVIDER_RESOLVER_DECLARATION_METHOD)
        .addStatement("return $T.of($L)", Optional.class, GLOBAL_EVALUATION_CONTEXT_FIELD);
    return methodBuilder.build();
  }

  @Override
  protected CodeBlock generateBuildMethodBody() {
    return null;
  }

  @Override
  protected boolean isBoundParameter(ParameterType parameterType, SdkParameter sdkParameter) {
    return false;
  }

  @Override
  public String getJavaClassName() {
    // The generated class name is the declaration name converted to an XML name, then to upper
    // camel case, with "RestValueProvider" appended. Two declarations that convert to the same
    // name would therefore produce the same class name.
    return JavaUtils.getJavaUpperCamelNameFromXml(XmlUtils.getXmlName(declaration.getName()))
        + "RestValueProvider";
  }

  public TypeName getTypeName() {
    // Combining the inherited package with the generated class name gives the reference that other
    // generated code can use to point at this class.
    return ClassName.get(getPackage(), getJavaClassName());
  }

  @Override
  protected boolean needsConfigureEvaluationContextMethod() {
    return false;
  }

}
