/*
 * Stand-in for the extension host's metadata type model: the simple type Binary.
 */
package org.mule.metadata.api.model;

public interface BinaryType extends MetadataType {
}
