/*
 * Stand-in for the extension host's metadata type model: implementation of NumberType.
 */
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.NumberType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

import java.util.Collection;

public class DefaultNumberType extends BaseMetadataType implements NumberType {

  public DefaultNumberType(MetadataFormat metadataFormat, Collection<TypeAnnotation> annotations) {
    super(metadataFormat, annotations);
  }

  @Override
  public void accept(MetadataTypeVisitor visitor) {
    visitor.visitNumber(this);
  }
}
