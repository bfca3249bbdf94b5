/*
 * Stand-in for the extension host's metadata type model: the common part of the type builders.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the format and the annotations of the type being built; {@code B} is the concrete builder, returned by
 * the chained methods.
 */
public abstract class AbstractBuilder<T extends MetadataType, B> implements TypeBuilder<T> {

  protected final MetadataFormat format;
  protected final List<TypeAnnotation> annotations = new ArrayList<>();

  protected AbstractBuilder(MetadataFormat format) {
    this.format = format;
  }

  @SuppressWarnings("unchecked")
  public B with(TypeAnnotation annotation) {
    annotations.add(annotation);
    return (B) this;
  }

  public B id(String typeId) {
    return with(new TypeIdAnnotation(typeId));
  }
}
