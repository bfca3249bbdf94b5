/*
 * Stand-in for the extension host's metadata type model: the simple type String.
 */
package org.mule.metadata.api.model;

public interface StringType extends MetadataType {
}
