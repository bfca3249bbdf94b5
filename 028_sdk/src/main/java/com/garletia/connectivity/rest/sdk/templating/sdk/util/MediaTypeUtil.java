package com.garletia.connectivity.rest.sdk.templating.sdk.util;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;

public class MediaTypeUtil {

  /**
   * Determines whether the declared media type of a {@link TypeDefinition} is JSON compatible.
   * <p>
   * A media type is considered JSON compatible when its type is {@code application} and its subtype starts with
   * {@code json}.
   * </p>
   *
   * @param typeDefinition a type definition, may be null
   * @return whether the declared media type of the {@link TypeDefinition} is JSON compatible; false when the type definition
   *         or its media type is null.
   */
  public static boolean isJsonCompatibleMediaType(TypeDefinition typeDefinition) {
    if (typeDefinition != null
        && typeDefinition.getMediaType() != null) {
      // Both parts are compared case-insensitively. The prefix check accepts subtypes such as
      // "json" and "json-patch+json", but not "problem+json" or "vnd.api+json". An unusable media
      // type returns false rather than throwing.
      return typeDefinition.getMediaType().getType().equalsIgnoreCase("application") &&
          typeDefinition.getMediaType().getSubtype().toLowerCase().startsWith("json");
    }
    return false;
  }
}
