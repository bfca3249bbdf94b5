/*
 * Stand-in for the extension host's metadata type model: the base of every type.
 */
package org.mule.metadata.api.model;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.metadata.api.visitor.MetadataTypeVisitor;

import java.util.Optional;
import java.util.Set;

public interface MetadataType {

  MetadataFormat getMetadataFormat();

  /**
   * The annotations of this type, at most one of each class, in the order they were added.
   */
  Set<TypeAnnotation> getAnnotations();

  <T extends TypeAnnotation> Optional<T> getAnnotation(Class<T> annotation);

  void accept(MetadataTypeVisitor visitor);
}
