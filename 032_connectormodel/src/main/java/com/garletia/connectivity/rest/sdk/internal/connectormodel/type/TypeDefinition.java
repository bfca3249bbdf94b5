/*
 * Holds, in final fields set once by a constructor, the parts that describe a parameter, body or
 * output type: media type, example, allowed values, schema, display name, description and a
 * required flag. Subclasses call one of two constructors, and the shorter one leaves the flag
 * null. simplePrimitiveType returns a text/plain PrimitiveTypeDefinition.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.type;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import java.util.Collections;
import java.util.List;
import javax.ws.rs.core.MediaType;

/**
 * The type of a parameter, body or output: media type, schema, example and allowed values.
 */
public abstract class TypeDefinition {

  private final MediaType mediaType;
  private final String example;
  /**
   * May be null or empty; both make isEnum return false.
   */
  private final List<String> enumValues;
  private final TypeSchema typeSchema;
  private final String displayName;
  private final String description;
  /**
   * A Boolean, so it can be null; the six-argument constructor stores null here.
   */
  private final Boolean required;

  public TypeDefinition(MediaType mediaType, String example, List<String> enumValues, TypeSchema typeSchema, String displayName, String description, Boolean required) {
    this.mediaType = mediaType;
    this.example = example;
    this.enumValues = enumValues;
    this.typeSchema = typeSchema;
    this.displayName = displayName;
    this.description = description;
    this.required = required;
  }

  public MediaType getMediaType() {
    return mediaType;
  }

  public String getExample() {
    return example;
  }

  public List<String> getEnumValues() {
    return enumValues;
  }

  public TypeSchema getTypeSchema() {
    return typeSchema;
  }

  public String getDisplayName() {
    return displayName;
  }

  public String getDescription() {
    return description;
  }

  /**
   * Returns null when the flag was never given, and unboxing that throws.
   */
  public Boolean isRequired() {
    return required;
  }

  public TypeDefinition(MediaType mediaType, String example, List<String> enumValues, TypeSchema typeSchema,
                        String displayName, String description) {
    this(mediaType, example, enumValues, typeSchema, displayName, description, null);
  }

  /** True when the type allows only listed values. */
  public boolean isEnum() {
    // The null test comes first, so a null list gives false instead of a NullPointerException.
    return enumValues != null && !enumValues.isEmpty();
  }

  /** A plain text primitive type with no schema, example or allowed values. */
  public static TypeDefinition simplePrimitiveType(PrimitiveTypeDefinition.PrimitiveType primitiveType) {
    // Passing an empty list keeps isEnum false.
    return new PrimitiveTypeDefinition(MediaType.TEXT_PLAIN_TYPE, null, Collections.emptyList(), null, primitiveType,
                                       null, null, null);
  }
}
