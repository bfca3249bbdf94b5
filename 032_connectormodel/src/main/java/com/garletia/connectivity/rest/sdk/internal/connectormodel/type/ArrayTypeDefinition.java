/*
 * Adds to TypeDefinition the type of an array's items. The inner type is itself a TypeDefinition,
 * so a nested array is an ArrayTypeDefinition whose inner type is another ArrayTypeDefinition.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.type;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import java.util.List;
import javax.ws.rs.core.MediaType;

/**
 * An array type, with the type of its items.
 */
public class ArrayTypeDefinition extends TypeDefinition {

  private final TypeDefinition innerType;

  public ArrayTypeDefinition(MediaType mediaType, String example, List<String> enumValues, TypeSchema typeSchema, TypeDefinition innerType, String displayName, String description, Boolean required) {
    super(mediaType, example, enumValues, typeSchema, displayName, description, required);
    this.innerType = innerType;
  }

  public TypeDefinition getInnerType() {
    return innerType;
  }
}
