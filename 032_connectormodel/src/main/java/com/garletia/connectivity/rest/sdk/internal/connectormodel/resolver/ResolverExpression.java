package com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver;

/**
 * A resolver (value provider, sample data) given inline or by reference to a declared one.
 */
public interface ResolverExpression<T extends ResolverDefinition<?>> {
}
