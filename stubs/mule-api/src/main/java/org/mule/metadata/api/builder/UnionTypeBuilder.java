/*
 * Stand-in for the extension host's metadata type model: builder of the union of several types.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultUnionType;

import java.util.Collection;
import java.util.List;

public class UnionTypeBuilder extends CompositeTypeBuilder<UnionType, UnionTypeBuilder> {

  public UnionTypeBuilder(MetadataFormat format) {
    super(format);
  }

  @Override
  protected UnionType create(List<MetadataType> types, MetadataFormat format, Collection<TypeAnnotation> annotations) {
    return new DefaultUnionType(types, format, annotations);
  }
}
