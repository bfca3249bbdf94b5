/*
 * Generates the abstract parent class shared by every value provider that references one resolver
 * declaration. The generated class holds the declaration name as a RESOLVER_NAME constant and a
 * private static evaluation context. It also has a private method that builds the resolver
 * declaration with typed parameters, plus a getter that declares that declaration into the context
 * on first use and returns the stored context afterwards. SdkValueProviderReference creates one
 * instance per declaration name and uses getTypeName as the superclass of each referencing class.
 * The build body and binding checks are left empty here because the referencing subclasses provide
 * them.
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

import java.nio.file.Path;
import java.util.Optional;

import javax.lang.model.element.Modifier;

public class SdkValueProviderReferenceParent extends AbstractSdkValueProvider {

  public static final String GLOBAL_EVALUATION_CONTEXT_FIELD = "globalEvaluationContext";
  public static final String GET_VALUE_PROVIDER_RESOLVER_DECLARATION_METHOD = "getValueProviderResolverDeclaration";
  public static final String GET_GLOBAL_EVALUATION_CONTEXT_METHOD = "getGlobalEvaluationContext";

  /**
   * Must stay equal to SdkValueProviderReference.RESOLVER_NAME_FIELD, because code generated in
   * subclasses refers to the constant by this name.
   */
  public static final String RESOLVER_NAME_FIELD = "RESOLVER_NAME";
  private final ResolverDeclaration<ValueProviderDefinition> declaration;

  public SdkValueProviderReferenceParent(Path outputDir,
                                         ConnectorModel connectorModel,
                                         Parameter parameter,
                                         SdkOperation operation,
                                         RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, parameter, operation, runConfiguration);
    // Same precondition as the referencing class: the parameter's value provider must be a
    // ResolverReference.
    this.declaration = ((ResolverReference<ValueProviderDefinition>) parameter.getValueProvider()).getDeclaration();
  }

  @Override
  protected void buildValueProviderClass(TypeSpec.Builder valueProviderClassBuilder) {
    // The class is made abstract because it only carries the shared declaration and context. The
    // concrete classes are the referencing subclasses.
    valueProviderClassBuilder.addField(generateGlobalContextField())
        .addField(getResolverNameField())
        .addMethod(generateGetGlobalEvaluationContext())
        .addMethod(generateGetValueProviderResolverDeclaration())
        .addModifiers(Modifier.ABSTRACT);
  }

  private FieldSpec getResolverNameField() {
    // Protected so that generated subclasses can pass it to referenceBuilder.declaration.
    return FieldSpec.builder(String.class, RESOLVER_NAME_FIELD, Modifier.PROTECTED, Modifier.STATIC, Modifier.FINAL)
        .initializer("$S", declaration.getName())
        .build();
  }

  private FieldSpec generateGlobalContextField() {
    // Static, so all instances of the generated class share one context, which starts null until
    // first requested.
    return FieldSpec.builder(ClassName.get(EvaluationContext.class), GLOBAL_EVALUATION_CONTEXT_FIELD).addModifiers(Modifier.PRIVATE,
                                                                                                                   Modifier.STATIC)
        .build();
  }

  private MethodSpec generateGetValueProviderResolverDeclaration() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_VALUE_PROVIDER_RESOLVER_DECLARATION_METHOD)
        .returns(ParameterizedTypeName.get(com.garletia.connectivity.rest.commons.internal.model.resolvers.ResolverDeclaration.class,
                                           ValueProviderResolverDefinition.class))
        .addModifiers(Modifier.PRIVATE);
    // Building from RESOLVER_NAME keeps the declared resolver's name identical to the constant
    // that subclasses reference.
    methodBuilder.addStatement("$1T builder = new $1T($2L)", ValueProviderResolverDeclarationBuilder.class, RESOLVER_NAME_FIELD);
    // The parameter calls are appended to this base expression, and the whole chain is emitted as
    // one statement before builder.build() is returned.
    CodeBlock.Builder builderBuilder = getValueProviderExpressionBuilder();

    // Each declared resolver parameter is added with its data type
    for (ResolverParameter resolverParameter : declaration.getParameters()) {
      // The resolver parameter's type name is mapped to a DataType constant and emitted by name. A
      // parameter "id" whose type maps to STRING yields .parameter("id", p ->
      // p.type(DataType.STRING)).
      String dataType = DataType.fromString(resolverParameter.getType().getName()).name().toUpperCase();
      builderBuilder.add(".parameter($S, p -> p.type($T.$L))", resolverParameter.getName(), DataType.class, dataType);
    }

    methodBuilder.addStatement("$L", builderBuilder.build())
        .addStatement("return builder.build()");
    return methodBuilder.build();
  }

  private MethodSpec generateGetGlobalEvaluationContext() {
    MethodSpec.Builder methodBuilder = MethodSpec.methodBuilder(GET_GLOBAL_EVALUATION_CONTEXT_METHOD)
        .addModifiers(Modifier.PROTECTED).returns(ParameterizedTypeName.get(Optional.class, EvaluationContext.class))
        .addAnnotation(Override.class);

    // In the generated code, the first call creates a SimpleEvaluationContext, declares the
    // resolver in it and stores it. Every later call returns the stored context without declaring
    // again.
    methodBuilder.beginControlFlow("if ($L != null)", GLOBAL_EVALUATION_CONTEXT_FIELD)
        .addStatement("return $T.of($L)", Optional.class, GLOBAL_EVALUATION_CONTEXT_FIELD)
        .endControlFlow()
        .addStatement("$L = new $T()", GLOBAL_EVALUATION_CONTEXT_FIELD, SimpleEvaluationContext.class)
        .addStatement("$L.declare($L())", GLOBAL_EVALUATION_CONTEXT_FIELD, GET_VALUE_PROVIDER_RESOLVER_DECLARATION_METHOD)
        .addStatement("return $T.of($L)", Optional.class, GLOBAL_EVALUATION_CONTEXT_FIELD);

    return methodBuilder.build();

  }

  @Override
  protected CodeBlock generateBuildMethodBody() {
    // No build body is produced here; SdkValueProviderReference generates it for each referencing
    // parameter.
    return null;
  }

  @Override
  protected boolean isBoundParameter(ParameterType parameterType, SdkParameter sdkParameter) {
    return false;
  }

  @Override
  public String getJavaClassName() {
    // The name depends only on the declaration name, so every reference to the same declaration
    // computes the same parent class name.
    return JavaUtils.getJavaUpperCamelNameFromXml(XmlUtils.getXmlName(declaration.getName())) + "RestValueProvider";
  }

  public TypeName getTypeName() {
    // This is the type that SdkValueProviderReference caches and uses as the superclass.
    return ClassName.get(getPackage(), getJavaClassName());
  }

  @Override
  protected boolean needsConfigureEvaluationContextMethod() {
    return false;
  }

}
