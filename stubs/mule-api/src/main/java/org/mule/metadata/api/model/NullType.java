/*
 * Stand-in for the extension host's metadata type model: the simple type Null.
 */
package org.mule.metadata.api.model;

public interface NullType extends MetadataType {
}
