/*
 * Stand-in for the extension host's metadata type model: builder of the intersection of several types.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.IntersectionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.impl.DefaultIntersectionType;

import java.util.Collection;
import java.util.List;

public class IntersectionTypeBuilder extends CompositeTypeBuilder<IntersectionType, IntersectionTypeBuilder> {

  public IntersectionTypeBuilder(MetadataFormat format) {
    super(format);
  }

  @Override
  protected IntersectionType create(List<MetadataType> types, MetadataFormat format, Collection<TypeAnnotation> annotations) {
    return new DefaultIntersectionType(types, format, annotations);
  }
}
