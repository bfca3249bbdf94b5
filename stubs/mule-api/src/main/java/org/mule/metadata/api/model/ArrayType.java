/*
 * Stand-in for the extension host's metadata type model: an array of items of one type.
 */
package org.mule.metadata.api.model;

public interface ArrayType extends MetadataType {

  MetadataType getType();
}
