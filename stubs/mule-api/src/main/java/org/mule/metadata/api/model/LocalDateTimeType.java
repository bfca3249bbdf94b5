/*
 * Stand-in for the extension host's metadata type model: the simple type LocalDateTime.
 */
package org.mule.metadata.api.model;

public interface LocalDateTimeType extends MetadataType {
}
