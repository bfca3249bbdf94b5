/*
 * Stand-in for the extension host's metadata type model: helpers over types.
 */
package org.mule.metadata.api.utils;

import org.mule.metadata.api.annotation.TypeAliasAnnotation;
import org.mule.metadata.api.annotation.TypeIdAnnotation;
import org.mule.metadata.api.builder.AbstractBuilder;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.model.MetadataType;

import java.util.Optional;

public final class MetadataTypeUtils {

  private MetadataTypeUtils() {}

  /**
   * The value of the type's {@link TypeIdAnnotation}, if it has one.
   */
  /**
   * Gives the type built by the builder an alias; a null alias adds none.
   */
  public static void addTypeAlias(TypeBuilder<?> builder, String alias) {
    if (alias != null && builder instanceof AbstractBuilder) {
      ((AbstractBuilder<?, ?>) builder).with(new TypeAliasAnnotation(alias));
    }
  }

  public static Optional<String> getTypeId(MetadataType type) {
    return type.getAnnotation(TypeIdAnnotation.class).map(TypeIdAnnotation::getValue);
  }
}
