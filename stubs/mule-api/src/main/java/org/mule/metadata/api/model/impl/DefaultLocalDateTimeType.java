/*
 * Stand-in for the extension host's metadata type model: implementation of LocalDateTimeType.
 */
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.LocalDateTimeType;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

import java.util.Collection;

public class DefaultLocalDateTimeType extends BaseMetadataType implements LocalDateTimeType {

  public DefaultLocalDateTimeType(MetadataFormat metadataFormat, Collection<TypeAnnotation> annotations) {
    super(metadataFormat, annotations);
  }

  @Override
  public void accept(MetadataTypeVisitor visitor) {
    visitor.visitLocalDateTime(this);
  }
}
