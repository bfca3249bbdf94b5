/*
 * A type definition backed by a TypeSchema.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.type;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;

import java.util.List;

import javax.ws.rs.core.MediaType;

public class ObjectTypeDefinition extends TypeDefinition {

  public ObjectTypeDefinition(MediaType mediaType, String example, List<String> enumValues, TypeSchema typeSchema,
                              String displayName, String description, Boolean required) {
    // Every argument goes to TypeDefinition unchanged. This uses the seven-argument constructor,
    // which, unlike the one EmptyTypeDefinition calls, also takes the required flag.
    super(mediaType, example, enumValues, typeSchema, displayName, description, required);
  }
}
