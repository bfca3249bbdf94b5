/*
 * Stand-in for the extension host's metadata type model: the simple type Date.
 */
package org.mule.metadata.api.model;

public interface DateType extends MetadataType {
}
