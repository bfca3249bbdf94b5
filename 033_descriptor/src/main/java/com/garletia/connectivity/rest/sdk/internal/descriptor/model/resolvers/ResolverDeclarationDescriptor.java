/*
 * Holds a named resolver declaration: its parameter list and a definition of type T. The recursive
 * generic bound ties T to a concrete ResolverDefinitionDescriptor subclass, such as the value
 * provider or sample data definition. A ResolverReferenceDescriptor points to one of these and
 * carries the arguments for its parameters.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElement;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import java.util.List;

/**
 * A resolver declared once by name, with its parameters and definition.
 */
public class ResolverDeclarationDescriptor<T extends ResolverDefinitionDescriptor<T>> extends DescriptorElement {

  private final String name;
  private final List<ResolverParameterDescriptor> parameters;
  private final T definition;

  public ResolverDeclarationDescriptor(String name, List<ResolverParameterDescriptor> parameters, T definition, DescriptorElementLocation location) {
    super(location);
    this.name = name;
    this.parameters = parameters;
    this.definition = definition;
  }

  public String getName() {
    return name;
  }

  public List<ResolverParameterDescriptor> getParameters() {
    return parameters;
  }

  public T getDefinition() {
    return definition;
  }
}
