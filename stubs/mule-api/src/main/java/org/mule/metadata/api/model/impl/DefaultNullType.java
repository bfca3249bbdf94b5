/*
 * Stand-in for the extension host's metadata type model: implementation of NullType.
 */
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.NullType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

import java.util.Collection;

public class DefaultNullType extends BaseMetadataType implements NullType {

  public DefaultNullType(MetadataFormat metadataFormat, Collection<TypeAnnotation> annotations) {
    super(metadataFormat, annotations);
  }

  @Override
  public void accept(MetadataTypeVisitor visitor) {
    visitor.visitNull(this);
  }
}
