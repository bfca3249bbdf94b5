/*
 * Implements ResolverExpression by pointing at a ResolverDeclaration and carrying the arguments
 * for its parameters. The shared type parameter keeps the declaration and the place that uses the
 * reference on the same definition kind.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import java.util.List;

/**
 * A reference to a declared resolver with the arguments passed to it.
 */
public class ResolverReference<T extends ResolverDefinition<?>> implements ResolverExpression<T> {

  private final ResolverDeclaration<T> declaration;
  private final List<Argument> arguments;

  public ResolverReference(ResolverDeclaration<T> declaration, List<Argument> arguments) {
    this.declaration = declaration;
    this.arguments = arguments;
  }

  public ResolverDeclaration<T> getDeclaration() {
    return declaration;
  }

  public List<Argument> getArguments() {
    return arguments;
  }
}
