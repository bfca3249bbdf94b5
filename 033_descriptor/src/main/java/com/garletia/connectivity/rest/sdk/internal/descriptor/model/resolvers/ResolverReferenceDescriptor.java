/*
 * Points at a ResolverDeclarationDescriptor with the same definition type T and carries the
 * arguments for this one use of it. The declaration object itself is stored, not its name, so
 * several references can share one declaration.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import java.util.List;

/**
 * A reference to a declared resolver, with the arguments passed to it.
 */
public class ResolverReferenceDescriptor<T extends ResolverDefinitionDescriptor<T>> extends ResolverExpressionDescriptor<T> {

  private final ResolverDeclarationDescriptor<T> declaration;
  private final List<ResolverArgumentDescriptor> arguments;

  public ResolverReferenceDescriptor(ResolverDeclarationDescriptor<T> declaration, List<ResolverArgumentDescriptor> arguments, DescriptorElementLocation location) {
    super(location);
    this.declaration = declaration;
    this.arguments = arguments;
  }

  public ResolverDeclarationDescriptor<T> getDeclaration() {
    return declaration;
  }

  public List<ResolverArgumentDescriptor> getArguments() {
    return arguments;
  }
}
