/*
 * Stand-in for the extension host's metadata type model: the union of several types.
 */
package org.mule.metadata.api.model;

import java.util.List;

public interface UnionType extends MetadataType {

  List<MetadataType> getTypes();
}
