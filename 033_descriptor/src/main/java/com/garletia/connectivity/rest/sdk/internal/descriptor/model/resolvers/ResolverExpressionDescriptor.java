package com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElement;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;

/**
 * A resolver (value provider, sample data) given either inline or by reference to a declared one.
 */
public abstract class ResolverExpressionDescriptor<T extends ResolverDefinitionDescriptor<T>> extends DescriptorElement {

  public ResolverExpressionDescriptor(DescriptorElementLocation location) {
    super(location);
  }
}
