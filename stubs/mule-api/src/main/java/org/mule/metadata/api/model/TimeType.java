/*
 * Stand-in for the extension host's metadata type model: the simple type Time.
 */
package org.mule.metadata.api.model;

public interface TimeType extends MetadataType {
}
