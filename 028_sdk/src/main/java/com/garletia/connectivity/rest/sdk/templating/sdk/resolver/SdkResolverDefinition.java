package com.garletia.connectivity.rest.sdk.templating.sdk.resolver;

import com.squareup.javapoet.CodeBlock;
import com.squareup.javapoet.TypeSpec;

/**
 * The definition part of a resolver template (a value provider or sample data): the constants,
 * build method and resolver expression that the generated resolver class holds.
 *
 * @param <T> the connector model definition that it renders
 */
public interface SdkResolverDefinition<T> {

  /**
   * The code of the resolver expression built in the generated build method.
   */
  CodeBlock.Builder getResolverExpressionBuilder();

  void addClassConstants(TypeSpec.Builder resolverClassBuilder);

  void addBuildMethod(TypeSpec.Builder classBuilder, CodeBlock methodBody);

  T getDefinition();

  /**
   * The class of the resolver definition in the generated code.
   */
  Class<?> getSdkResolverDefinitionClass();

  /**
   * The builder class of the resolver declaration in the generated code.
   */
  Class<?> getSdkResolverDeclarationBuilderClass();

  /**
   * The kind of evaluation context that the generated resolver builds.
   */
  String getEvaluationContextKind();
}
