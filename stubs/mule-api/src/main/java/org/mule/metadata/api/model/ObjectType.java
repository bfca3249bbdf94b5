/*
 * Stand-in for the extension host's metadata type model: an object with fields.
 */
package org.mule.metadata.api.model;

import java.util.Collection;
import java.util.Optional;

public interface ObjectType extends MetadataType {

  /**
   * The fields, in declaration order.
   */
  Collection<ObjectFieldType> getFields();

  /**
   * The type of the values an open object takes beyond its fields; empty for a closed object.
   */
  Optional<MetadataType> getOpenRestriction();

  boolean isOpen();
}
