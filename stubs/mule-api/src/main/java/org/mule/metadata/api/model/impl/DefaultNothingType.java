/*
 * Stand-in for the extension host's metadata type model: implementation of NothingType.
 */
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.NothingType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

import java.util.Collection;

public class DefaultNothingType extends BaseMetadataType implements NothingType {

  public DefaultNothingType(MetadataFormat metadataFormat, Collection<TypeAnnotation> annotations) {
    super(metadataFormat, annotations);
  }

  @Override
  public void accept(MetadataTypeVisitor visitor) {
    visitor.visitNothing(this);
  }
}
