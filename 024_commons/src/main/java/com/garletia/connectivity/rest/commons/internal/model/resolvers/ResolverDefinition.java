package com.garletia.connectivity.rest.commons.internal.model.resolvers;

/**
 * What a resolver does when it is evaluated.
 */
public abstract class ResolverDefinition {
}
