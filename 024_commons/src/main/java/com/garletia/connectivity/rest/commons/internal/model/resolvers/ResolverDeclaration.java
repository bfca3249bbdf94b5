package com.garletia.connectivity.rest.commons.internal.model.resolvers;

import java.util.Map;

import com.garletia.connectivity.rest.commons.internal.model.common.DataType;

/**
 * A resolver known by name in an evaluation context, with the types of the parameters its references pass.
 */
public class ResolverDeclaration<T extends ResolverDefinition> {

  private final String name;
  private final T definition;
  private final Map<String, DataType> parameters;

  public ResolverDeclaration(String name, T definition, Map<String, DataType> parameters) {
    this.name = name;
    this.definition = definition;
    this.parameters = parameters;
  }

  public String getName() {
    return name;
  }

  public T getDefinition() {
    return definition;
  }

  public Map<String, DataType> getParameters() {
    return parameters;
  }
}
