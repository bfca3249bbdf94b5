/*
 * Stand-in for the extension host's metadata type model: a builder of one type.
 */
package org.mule.metadata.api.builder;

import org.mule.metadata.api.model.MetadataType;

public interface TypeBuilder<T extends MetadataType> {

  T build();
}
