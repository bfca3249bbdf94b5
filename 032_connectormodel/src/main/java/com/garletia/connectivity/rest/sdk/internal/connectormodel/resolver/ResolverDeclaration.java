/*
 * Names a resolver once, with the parameters it accepts and its definition, so that
 * ResolverReference instances can point at it and supply arguments. The type bound ties each
 * declaration to one kind of definition, such as SampleDataDefinition.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver;

import java.util.List;

/**
 * A resolver declared once by name, with its parameters and definition.
 */
public class ResolverDeclaration<T extends ResolverDefinition<?>> {

  private final String name;
  private final List<ResolverParameter> parameters;
  private final T resolverDefinition;

  public ResolverDeclaration(String name, List<ResolverParameter> parameters, T resolverDefinition) {
    this.name = name;
    this.parameters = parameters;
    this.resolverDefinition = resolverDefinition;
  }

  public String getName() {
    return name;
  }

  public List<ResolverParameter> getParameters() {
    return parameters;
  }

  public T getResolverDefinition() {
    return resolverDefinition;
  }
}
