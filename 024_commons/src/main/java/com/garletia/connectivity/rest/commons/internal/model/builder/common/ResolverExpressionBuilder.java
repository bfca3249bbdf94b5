package com.garletia.connectivity.rest.commons.internal.model.builder.common;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.garletia.connectivity.rest.commons.internal.model.common.Evaluable;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.HttpRequestDataExpressionBinding.Argument;
import com.garletia.connectivity.rest.commons.internal.model.resolvers.ResolverReference;

/**
 * The resolver of a generated provider: its definition given inline, or a reference to a declared one with the
 * arguments passed to it.
 *
 * @param <B> the builder of the definition, which gives the definition once configured
 */
public class ResolverExpressionBuilder<B extends Supplier<? extends Evaluable>> {

  private final Supplier<B> definitionBuilders;
  private Evaluable resolver;

  protected ResolverExpressionBuilder(Supplier<B> definitionBuilders) {
    this.definitionBuilders = definitionBuilders;
  }

  public ResolverExpressionBuilder<B> definition(Consumer<B> definitionConfigurer) {
    B builder = definitionBuilders.get();
    definitionConfigurer.accept(builder);
    resolver = builder.get();
    return this;
  }

  public ResolverExpressionBuilder<B> reference(Consumer<ReferenceBuilder> referenceConfigurer) {
    ReferenceBuilder builder = new ReferenceBuilder();
    referenceConfigurer.accept(builder);
    resolver = new ResolverReference(builder.declaration, builder.arguments);
    return this;
  }

  public Evaluable build() {
    return resolver;
  }

  /**
   * The declaration a reference names and the arguments it passes.
   */
  public static class ReferenceBuilder {

    private String declaration;
    private final List<Argument> arguments = new ArrayList<>();

    public ReferenceBuilder declaration(String declaration) {
      this.declaration = declaration;
      return this;
    }

    public ReferenceBuilder argument(String name, Consumer<ArgumentBuilder> argumentConfigurer) {
      arguments.add(ArgumentBuilder.build(name, argumentConfigurer));
      return this;
    }
  }
}
