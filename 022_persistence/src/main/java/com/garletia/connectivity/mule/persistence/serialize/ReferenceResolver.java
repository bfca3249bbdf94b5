package com.garletia.connectivity.mule.persistence.serialize;

import java.util.Optional;

import org.mule.metadata.api.model.ObjectType;

/**
 * Gives the reference under which an object type is kept in a catalog of types.
 */
public interface ReferenceResolver {

  /**
   * Empty when the type is not in the catalog.
   */
  Optional<String> getIdentifier(ObjectType type);
}
