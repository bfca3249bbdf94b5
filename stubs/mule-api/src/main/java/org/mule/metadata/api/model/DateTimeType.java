/*
 * Stand-in for the extension host's metadata type model: the simple type DateTime.
 */
package org.mule.metadata.api.model;

public interface DateTimeType extends MetadataType {
}
