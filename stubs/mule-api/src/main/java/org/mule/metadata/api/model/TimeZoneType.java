/*
 * Stand-in for the extension host's metadata type model: the simple type TimeZone.
 */
package org.mule.metadata.api.model;

public interface TimeZoneType extends MetadataType {
}
