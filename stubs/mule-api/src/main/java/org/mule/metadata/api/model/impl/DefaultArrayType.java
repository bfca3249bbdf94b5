/*
 * Stand-in for the extension host's metadata type model: implementation of ArrayType.
 */
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.ArrayType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

import java.util.Collection;

public class DefaultArrayType extends BaseMetadataType implements ArrayType {

  private final MetadataType type;

  public DefaultArrayType(MetadataType type, MetadataFormat metadataFormat, Collection<TypeAnnotation> annotations) {
    super(metadataFormat, annotations);
    this.type = type;
  }

  @Override
  public MetadataType getType() {
    return type;
  }

  @Override
  public void accept(MetadataTypeVisitor visitor) {
    visitor.visitArrayType(this);
  }
}
