/*
 * Stand-in for the extension host's metadata type model: implementation of StringType.
 */
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.StringType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

import java.util.Collection;

public class DefaultStringType extends BaseMetadataType implements StringType {

  public DefaultStringType(MetadataFormat metadataFormat, Collection<TypeAnnotation> annotations) {
    super(metadataFormat, annotations);
  }

  @Override
  public void accept(MetadataTypeVisitor visitor) {
    visitor.visitString(this);
  }
}
