package com.garletia.connectivity.rest.sdk.internal.connectormodel;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import java.util.ArrayList;
import java.util.List;

/**
 * The type schemas of one connector model: equal schemas are kept once and shared.
 */
public class TypeSchemaPool {


  private final List<TypeSchema> typeSchemas = new ArrayList<>();

  /** The pooled schema equal to the given one, adding it first if there is none. */
  public TypeSchema getOrAdd(TypeSchema typeSchema) {
    int index = typeSchemas.indexOf(typeSchema);
    if (index >= 0) {
      return typeSchemas.get(index);
    }
    typeSchemas.add(typeSchema);
    return typeSchema;
  }

  public List<TypeSchema> getTypeSchemas() {
    return typeSchemas;
  }
}
