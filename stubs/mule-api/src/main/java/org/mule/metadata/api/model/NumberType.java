/*
 * Stand-in for the extension host's metadata type model: the simple type Number.
 */
package org.mule.metadata.api.model;

public interface NumberType extends MetadataType {
}
