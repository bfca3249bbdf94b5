/*
 * Names a resolver by its fully qualified name and serves as its own ResolverExpression, since
 * getResolverDefinition returns the same instance.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver;

public class ResolverDefinition<T extends ResolverDefinition<?>> implements ResolverExpression<T> {

  private final String fqn;

  public ResolverDefinition(String fqn) {
    this.fqn = fqn;
  }

  public String getFqn() {
    return fqn;
  }

  public ResolverDefinition<T> getResolverDefinition() {
    return this;
  }
}
