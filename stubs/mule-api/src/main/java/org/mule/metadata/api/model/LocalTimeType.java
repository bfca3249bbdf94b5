/*
 * Stand-in for the extension host's metadata type model: the simple type LocalTime.
 */
package org.mule.metadata.api.model;

public interface LocalTimeType extends MetadataType {
}
