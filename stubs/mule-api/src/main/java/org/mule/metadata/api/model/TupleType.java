/*
 * Stand-in for the extension host's metadata type model: a fixed sequence of types.
 */
package org.mule.metadata.api.model;

import java.util.List;

public interface TupleType extends MetadataType {

  List<MetadataType> getTypes();
}
