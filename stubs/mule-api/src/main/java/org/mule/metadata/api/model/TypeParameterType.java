/*
 * Stand-in for the extension host's metadata type model: a type parameter, known by its name.
 */
package org.mule.metadata.api.model;

public interface TypeParameterType extends MetadataType {

  String getName();
}
