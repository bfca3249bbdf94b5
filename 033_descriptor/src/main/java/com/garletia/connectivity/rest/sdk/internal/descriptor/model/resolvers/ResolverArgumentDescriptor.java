/*
 * Adds no fields or behaviour to ArgumentDescriptor. It gives the arguments held by a
 * ResolverReferenceDescriptor their own type, while the parent constructor stores the name, value
 * and location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;

/**
 * An argument passed to a declared resolver.
 */
public class ResolverArgumentDescriptor extends ArgumentDescriptor {

  public ResolverArgumentDescriptor(String name, WeaveExpressionDescriptor value, DescriptorElementLocation location) {
    super(name, value, location);
  }
}
