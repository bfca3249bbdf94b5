/*
 * Stand-in for the extension host's metadata type model: an annotation attached to a type.
 */
package org.mule.metadata.api.annotation;

/**
 * A piece of information attached to a {@link org.mule.metadata.api.model.MetadataType}, known by its name.
 */
public interface TypeAnnotation {

  String getName();
}
