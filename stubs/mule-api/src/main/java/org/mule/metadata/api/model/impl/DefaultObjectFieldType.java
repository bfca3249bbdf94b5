/*
 * Stand-in for the extension host's metadata type model: implementation of ObjectFieldType.
 */
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.model.ObjectFieldType;
import org.mule.metadata.api.model.ObjectKeyType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

import java.util.Collection;

public class DefaultObjectFieldType extends BaseMetadataType implements ObjectFieldType {

  private final ObjectKeyType key;
  private final MetadataType value;
  private final boolean required;
  private final boolean repeated;

  public DefaultObjectFieldType(ObjectKeyType key, MetadataType value, boolean required, boolean repeated,
                                MetadataFormat metadataFormat, Collection<TypeAnnotation> annotations) {
    super(metadataFormat, annotations);
    this.key = key;
    this.value = value;
    this.required = required;
    this.repeated = repeated;
  }

  @Override
  public ObjectKeyType getKey() {
    return key;
  }

  @Override
  public MetadataType getValue() {
    return value;
  }

  @Override
  public boolean isRequired() {
    return required;
  }

  @Override
  public boolean isRepeated() {
    return repeated;
  }

  @Override
  public void accept(MetadataTypeVisitor visitor) {
    visitor.visitObjectField(this);
  }
}
