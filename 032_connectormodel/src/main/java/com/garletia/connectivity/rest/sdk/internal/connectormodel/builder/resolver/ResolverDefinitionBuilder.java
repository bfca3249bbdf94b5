/*
 * Base for builders whose build method produces a resolver definition of the self-typed kind T.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverDefinition;

public abstract class ResolverDefinitionBuilder<T extends ResolverDefinition<T>>
{
    protected abstract T build();
}
