/*
 * Stand-in for the extension host's metadata type model: the simple type Any.
 */
package org.mule.metadata.api.model;

public interface AnyType extends MetadataType {
}
