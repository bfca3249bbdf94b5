/*
 * Stand-in for the extension host's metadata type model: the simple type Period.
 */
package org.mule.metadata.api.model;

public interface PeriodType extends MetadataType {
}
