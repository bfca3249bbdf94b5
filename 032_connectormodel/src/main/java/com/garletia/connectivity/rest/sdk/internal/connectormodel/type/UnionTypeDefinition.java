package com.garletia.connectivity.rest.sdk.internal.connectormodel.type;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;

import java.util.List;

import javax.ws.rs.core.MediaType;

/**
 * Describes the structure of a type that can either be any of the options described in the list of unionTypes.
 */
public class UnionTypeDefinition extends TypeDefinition {

  private final List<TypeDefinition> unionTypes;

  public UnionTypeDefinition(MediaType mediaType, String example, List<String> enumValues, TypeSchema typeSchema,
                             List<TypeDefinition> unionTypes, String displayName,
                             String description, Boolean required) {
    super(mediaType, example, enumValues, typeSchema, displayName, description, required);
    // The option list is stored by reference, not copied; nothing here rejects null or empty lists
    // or checks that options are distinct.
    this.unionTypes = unionTypes;
  }

  public List<TypeDefinition> getUnionTypes() {
    return unionTypes;
  }
}
