/*
 * Stand-in for the extension host's metadata type model: something that reads types from a source, by identifier.
 */
package org.mule.metadata.api;

import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;

public interface TypeLoader {

  Optional<MetadataType> load(String identifier);
}
