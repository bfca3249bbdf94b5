/*
 * Stand-in for the extension host's metadata type model: implementation of ObjectKeyType.
 */
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.ObjectKeyType;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

import java.util.Collection;

import javax.xml.namespace.QName;

public class DefaultObjectKeyType extends BaseMetadataType implements ObjectKeyType {

  private final QName name;

  public DefaultObjectKeyType(QName name, MetadataFormat metadataFormat, Collection<TypeAnnotation> annotations) {
    super(metadataFormat, annotations);
    this.name = name;
  }

  @Override
  public QName getName() {
    return name;
  }

  @Override
  public void accept(MetadataTypeVisitor visitor) {
    visitor.visitObjectKey(this);
  }
}
