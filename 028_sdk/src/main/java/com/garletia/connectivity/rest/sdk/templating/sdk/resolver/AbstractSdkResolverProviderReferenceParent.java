/*
 * Generates the abstract parent class shared by resolver reference classes that point to the same
 * resolver declaration. The inherited generateClass names the class from getJavaClassName, sets
 * getSuperClass as its superclass and calls buildClass here. buildClass adds a static name
 * constant, a lazily filled static evaluation context and two methods. The protected context
 * accessor builds a SimpleEvaluationContext from the private declaration builder. Reference
 * subclasses reuse the inherited RESOLVER_NAME constant in their own build method.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.resolver;

import com.garletia.connectivity.rest.commons.internal.model.common.DataType;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.common.SimpleEvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.resolvers.ResolverDeclaration;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverReference;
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

public abstract class AbstractSdkResolverProviderReferenceParent
    extends AbstractSdkResolverProvider {

  /**
   * Field name for the global evaluation context in the parent class.
   */
  public static final String GLOBAL_EVALUATION_CONTEXT_FIELD = "globalEvaluationContext";

  /**
   * Method name which constructs the resolver declaration.
   */
  public static final String GET_RESOLVER_DECLARATION_METHOD = "getResolverDeclaration";

  /**
   * Method name which constructs the parent global evaluation context.
   */
  public static final String GET_GLOBAL_EVALUATION_CONTEXT_METHOD = "getGlobalEvaluationContext";

  /**
   * Field containing the resolver name declared.
   */
  public static final String RESOLVER_NAME_FIELD = "RESOLVER_NAME";

  /**
   * Resolver reference being used.
   */
  private final ResolverReference<?> resolverReference;

  /**
   * SDK result for the resolver referenced.
   */
  private final SdkResolverDefinition<?> sdkResolverDefinition;

  /**
   * The reference and definition are only stored here; they are read later when buildClass emits
   * the name constant, the declaration builder and the definition's constants.
   */
  public AbstractSdkResolverProviderReferenceParent(Path outputDir,
      ConnectorModel connectorModel, ResolverReference<?> resolverReference,
      SdkResolverDefinition<?> sdkResolverDefinition, RestSdkRunConfiguration runConfiguration) {
    super(outputDir, connectorModel, runConfiguration);
    this.resolverReference = resolverReference;
    this.sdkResolverDefinition = sdkResolverDefinition;
  }

  /**
   * Get the TypeName for the class builder
   */
  @Override
  public TypeName getTypeName() {
    // The name comes from the abstract package and class-name getters, so subclasses must return
    // stable values for reference classes to extend the right parent.
    return ClassName.get(getPackage(), getJavaClassName());
  }

  /**
   * Build the class with the definition and children
   */
  @Override
  protected void buildClass(TypeSpec.Builder classBuilder) {
    classBuilder
        .addModifiers(Modifier.ABSTRACT)
        .addField(generateGlobalContextField())
        .addField(getResolverNameField())
        .addMethod(generateGetGlobalEvaluationContext())
        .addMethod(generateGetResolverDeclaration())
        .addModifiers(Modifier.ABSTRACT);

    // The definition adds its own constants after the shared members, so they go into this same
    // generated class.
    sdkResolverDefinition.addClassConstants(classBuilder);
  }

  /**
   * Generate the method which returns the global evaluation context, lazily creating it with the
   * resolver declaration.
   */
  private MethodSpec generateGetGlobalEvaluationContext() {
    MethodSpec.Builder methodBuilder = MethodSpec
        .methodBuilder(GET_GLOBAL_EVALUATION_CONTEXT_METHOD)
        .addModifiers(Modifier.PROTECTED)
        .returns(
            ParameterizedTypeName
                .get(ClassName.get(Optional.class), ClassName.get(EvaluationContext.class)))
        .addAnnotation(Override.class);

    // The emitted body returns the cached context when it is set; otherwise it creates the
    // context, declares the resolver declaration in it and caches it, so the declaration is built
    // at most once per cache fill.
    methodBuilder
        .beginControlFlow("if ($L != null)", GLOBAL_EVALUATION_CONTEXT_FIELD)
        .addStatement("return $T.of($L)", Optional.class, GLOBAL_EVALUATION_CONTEXT_FIELD)
        .endControlFlow()
        .addStatement("$L = new $T()", GLOBAL_EVALUATION_CONTEXT_FIELD,
            SimpleEvaluationContext.class)
        .addStatement("$L.declare($L())", GLOBAL_EVALUATION_CONTEXT_FIELD,
            GET_RESOLVER_DECLARATION_METHOD)
        .addStatement("return $T.of($L)", Optional.class, GLOBAL_EVALUATION_CONTEXT_FIELD);

    return methodBuilder.build();
  }

  /**
   * Generate the method responsible of constructing the resolver declaration.
   */
  private MethodSpec generateGetResolverDeclaration() {
    // The return type is parameterized with the definition's class, so the declaration builder
    // below must produce that same type.
    MethodSpec.Builder methodBuilder = MethodSpec
        .methodBuilder(GET_RESOLVER_DECLARATION_METHOD)
        .returns(ParameterizedTypeName.get(ResolverDeclaration.class,
            sdkResolverDefinition.getSdkResolverDefinitionClass()))
        .addModifiers(Modifier.PRIVATE);

    // The emitted local is always named builder, which the expression from the definition and the
    // closing return statement both rely on.
    methodBuilder.addStatement("$1T builder = new $1T($2L)",
        sdkResolverDefinition.getSdkResolverDeclarationBuilderClass(), RESOLVER_NAME_FIELD);

    // Each parameter call is appended to the expression the definition supplies, and the whole
    // chain becomes one emitted statement.
    CodeBlock.Builder builderBuilder = sdkResolverDefinition.getResolverExpressionBuilder();

    for (ResolverParameter resolverParameter : resolverReference.getDeclaration()
        .getParameters()) {
      // The parameter's type name goes through DataType.fromString and is turned into an
      // upper-case enum constant name, so the generated code refers to a DataType constant rather
      // than a string.
      String dataType = DataType.fromString(resolverParameter.getType().getName()).name()
          .toUpperCase();
      // For a parameter named id whose type maps to constant X, this appends .parameter("id", p ->
      // p.type(DataType.X)).
      builderBuilder
          .add(".parameter($S, p -> p.type($T.$L))", resolverParameter.getName(), DataType.class,
              dataType);
    }
    methodBuilder.addStatement(builderBuilder.build())
        .addStatement("return builder.build()");

    return methodBuilder.build();
  }

  /**
   * Generates the field with the resolver name.
   */
  private FieldSpec getResolverNameField() {
    // Protected static final, so subclasses inherit it; its value is the declaration name, which
    // is also the key the reference classes use for parent lookup.
    return FieldSpec
        .builder(String.class, RESOLVER_NAME_FIELD, Modifier.PROTECTED, Modifier.STATIC,
            Modifier.FINAL)
        .initializer("$S", resolverReference.getDeclaration().getName())
        .build();
  }

  /**
   * Generate the global evaluation context field
   */
  private FieldSpec generateGlobalContextField() {
    // Has no initializer, so it stays null until the first context call. Being static, it is
    // shared by every instance of this parent and of its subclasses.
    return FieldSpec
        .builder(ClassName.get(EvaluationContext.class), GLOBAL_EVALUATION_CONTEXT_FIELD)
        .addModifiers(Modifier.PRIVATE, Modifier.STATIC)
        .build();
  }
}
