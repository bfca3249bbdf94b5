/*
 * Stand-in for the extension host's metadata type model: the common part of every type implementation.
 */
package org.mule.metadata.api.model.impl;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

public abstract class BaseMetadataType implements MetadataType {

  private MetadataFormat metadataFormat;
  private final Map<Class<?>, TypeAnnotation> annotations = new LinkedHashMap<>();

  /**
   * A later annotation of the same class as an earlier one replaces it.
   */
  protected BaseMetadataType(MetadataFormat metadataFormat, Collection<TypeAnnotation> annotations) {
    this.metadataFormat = metadataFormat;
    annotations.forEach(annotation -> this.annotations.put(annotation.getClass(), annotation));
  }

  @Override
  public MetadataFormat getMetadataFormat() {
    return metadataFormat;
  }

  @Override
  public Set<TypeAnnotation> getAnnotations() {
    return new LinkedHashSet<>(annotations.values());
  }

  @Override
  public <T extends TypeAnnotation> Optional<T> getAnnotation(Class<T> annotation) {
    return Optional.ofNullable(annotation.cast(annotations.get(annotation)));
  }

  @Override
  public String toString() {
    return getClass().getSimpleName().replace("Default", "") + annotations.values();
  }
}
