/*
 * Stand-in for the extension host's metadata type model: the common part of the types made of several types.
 */
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

import java.util.Collection;
import java.util.List;

public abstract class BaseCompositeType extends BaseMetadataType {

  private final List<MetadataType> types;

  protected BaseCompositeType(List<MetadataType> types, MetadataFormat metadataFormat,
                              Collection<TypeAnnotation> annotations) {
    super(metadataFormat, annotations);
    this.types = List.copyOf(types);
  }

  public List<MetadataType> getTypes() {
    return types;
  }
}
