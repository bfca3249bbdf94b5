/*
 * Stand-in for the extension host's metadata type serializer: decides which object types are written as a
 * reference instead of in full.
 */
package org.mule.metadata.persistence;

import org.mule.metadata.api.model.ObjectType;

import java.util.Optional;

public interface ObjectTypeReferenceHandler {

  /**
   * The reference written in place of the type's body; empty when the type is written in full.
   */
  Optional<String> getReference(ObjectType type);
}
