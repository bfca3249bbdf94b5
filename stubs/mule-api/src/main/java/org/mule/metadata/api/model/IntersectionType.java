/*
 * Stand-in for the extension host's metadata type model: the intersection of several types.
 */
package org.mule.metadata.api.model;

import java.util.List;

public interface IntersectionType extends MetadataType {

  List<MetadataType> getTypes();
}
