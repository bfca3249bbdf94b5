/*
 * Stand-in for the extension host's metadata type model: implementation of UnionType.
 */
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.UnionType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

import java.util.Collection;
import java.util.List;

public class DefaultUnionType extends BaseCompositeType implements UnionType {

  public DefaultUnionType(List<MetadataType> types, MetadataFormat metadataFormat,
                         Collection<TypeAnnotation> annotations) {
    super(types, metadataFormat, annotations);
  }

  @Override
  public void accept(MetadataTypeVisitor visitor) {
    visitor.visitUnion(this);
  }
}
