/*
 * Stand-in for the extension host's metadata type model: a function, by its parameter and return types.
 */
package org.mule.metadata.api.model;

import java.util.List;
import java.util.Optional;

public interface FunctionType extends MetadataType {

  List<MetadataType> getParameters();

  Optional<MetadataType> getReturnType();
}
