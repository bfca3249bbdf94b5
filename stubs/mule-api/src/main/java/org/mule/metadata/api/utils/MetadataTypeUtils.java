/*
 * Stand-in for the extension host's metadata type model: helpers over types.
 */
package org.mule.metadata.api.utils;

import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.model.MetadataType;

import java.util.Optional;

public final class MetadataTypeUtils {

  private MetadataTypeUtils() {}

  /**
   * The value of the type's {@link TypeIdAnnotation}, if it has one.
   */
  public static Optional<String> getTypeId(MetadataType type) {
    return type.getAnnotation(TypeIdAnnotation.class).map(TypeIdAnnotation::getValue);
  }
}
