/*
 * Stand-in for the extension host's metadata type model: implementation of ObjectType.
 */
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class DefaultObjectType extends BaseMetadataType implements ObjectType {

  private final List<ObjectFieldType> fields;
  private final boolean open;
  private final MetadataType openRestriction;

  public DefaultObjectType(Collection<ObjectFieldType> fields, boolean open, MetadataType openRestriction,
                           MetadataFormat metadataFormat, Collection<TypeAnnotation> annotations) {
    super(metadataFormat, annotations);
    this.fields = List.copyOf(fields);
    this.open = open;
    this.openRestriction = openRestriction;
  }

  @Override
  public Collection<ObjectFieldType> getFields() {
    return fields;
  }

  @Override
  public Optional<MetadataType> getOpenRestriction() {
    return Optional.ofNullable(openRestriction);
  }

  @Override
  public boolean isOpen() {
    return open;
  }

  @Override
  public void accept(MetadataTypeVisitor visitor) {
    visitor.visitObject(this);
  }
}
