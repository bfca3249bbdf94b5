/*
 * Marks an inline resolver definition. The self-referential bound lets subclasses such as
 * ValueProviderDefinitionDescriptor name themselves as T.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;

/**
 * An inline resolver definition.
 */
public abstract class ResolverDefinitionDescriptor<T extends ResolverDefinitionDescriptor<T>> extends ResolverExpressionDescriptor<T> {

  public ResolverDefinitionDescriptor(DescriptorElementLocation location) {
    super(location);
  }
}
