/*
 * Assembles a named ResolverDeclaration. definition takes a fresh definition builder from the
 * supplier, lets the configurer set it up and keeps what its get returns. parameter records the
 * type of a declared parameter, and build combines the name, the last definition and the
 * parameters.
 */
package com.garletia.connectivity.rest.commons.internal.model.builder.common;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Supplier;

import com.garletia.connectivity.rest.commons.internal.model.common.DataType;
import com.garletia.connectivity.rest.commons.internal.model.resolvers.ResolverDeclaration;
import com.garletia.connectivity.rest.commons.internal.model.resolvers.ResolverDefinition;

/**
 * Declares a resolver of a generated connector by name: its definition and the parameters its references pass.
 *
 * @param <D> the definition declared
 * @param <B> the builder of the definition
 */
public class ResolverDeclarationBuilder<D extends ResolverDefinition, B extends Supplier<D>> {

  private final String name;
  private final Supplier<B> definitionBuilders;
  /**
   * Insertion ordered, so parameters keep the order they were declared in; declaring a name again
   * overwrites its type but keeps its first position.
   */
  private final Map<String, DataType> parameters = new LinkedHashMap<>();
  private D definition;

  protected ResolverDeclarationBuilder(String name, Supplier<B> definitionBuilders) {
    this.name = name;
    this.definitionBuilders = definitionBuilders;
  }

  public ResolverDeclarationBuilder<D, B> definition(Consumer<B> definitionConfigurer) {
    B builder = definitionBuilders.get();
    definitionConfigurer.accept(builder);
    // Each call replaces the previous definition.
    definition = builder.get();
    return this;
  }

  public ResolverDeclarationBuilder<D, B> parameter(String name, Consumer<ParameterBuilder> parameterConfigurer) {
    ParameterBuilder builder = new ParameterBuilder();
    parameterConfigurer.accept(builder);
    parameters.put(name, builder.type);
    return this;
  }

  /**
   * If definition was never called, the declaration carries a null definition.
   */
  public ResolverDeclaration<D> build() {
    return new ResolverDeclaration<>(name, definition, parameters);
  }

  /**
   * The type of a declared parameter.
   */
  public static class ParameterBuilder {

    /**
     * A parameter whose configurer never sets a type is declared as ANY.
     */
    private DataType type = DataType.ANY;

    public ParameterBuilder type(DataType type) {
      this.type = type;
      return this;
    }
  }
}
