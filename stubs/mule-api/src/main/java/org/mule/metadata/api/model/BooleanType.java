/*
 * Stand-in for the extension host's metadata type model: the simple type Boolean.
 */
package org.mule.metadata.api.model;

public interface BooleanType extends MetadataType {
}
