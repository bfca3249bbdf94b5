/*
 * Stand-in for the extension host's metadata type model: the builder of a type parameter, a named placeholder for a type.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.TypeParameterType;
import org.mule.metadata.api.model.impl.DefaultTypeParameterType;

public class TypeParameterTypeBuilder extends AbstractBuilder<TypeParameterType, TypeParameterTypeBuilder> {

  private final String name;

  public TypeParameterTypeBuilder(String name, MetadataFormat format) {
    super(format);
    this.name = name;
  }

  @Override
  public TypeParameterType build() {
    return new DefaultTypeParameterType(name, format, annotations);
  }
}
