package com.garletia.connectivity.rest.commons.internal.model.resolvers;

/**
 * A resolver known by name in an evaluation context.
 */
public class ResolverDeclaration {

  private final String name;
  private final ResolverDefinition definition;

  public ResolverDeclaration(String name, ResolverDefinition definition) {
    this.name = name;
    this.definition = definition;
  }

  public String getName() {
    return name;
  }

  public ResolverDefinition getDefinition() {
    return definition;
  }
}
