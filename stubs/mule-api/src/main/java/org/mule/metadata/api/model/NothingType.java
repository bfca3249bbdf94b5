/*
 * Stand-in for the extension host's metadata type model: the simple type Nothing.
 */
package org.mule.metadata.api.model;

public interface NothingType extends MetadataType {
}
