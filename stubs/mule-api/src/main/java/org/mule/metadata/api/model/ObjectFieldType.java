/*
 * Stand-in for the extension host's metadata type model: one field of an object.
 */
package org.mule.metadata.api.model;

public interface ObjectFieldType extends MetadataType {

  ObjectKeyType getKey();

  MetadataType getValue();

  boolean isRequired();

  boolean isRepeated();
}
