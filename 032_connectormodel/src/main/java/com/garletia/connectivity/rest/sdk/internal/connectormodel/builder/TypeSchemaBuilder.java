package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.JsonTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.XmlTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;

/**
 * Makes the type schema of a schema text (XML or JSON schema) and keeps it in the pool, so equal
 * schemas are shared.
 */
public class TypeSchemaBuilder {

  private final TypeSchemaPool typeSchemaPool;

  public TypeSchemaBuilder(TypeSchemaPool typeSchemaPool) {
    this.typeSchemaPool = typeSchemaPool;
  }

  public TypeSchema buildTypeSchema(String rawSchema, String elementName, String schemaPath) {
    TypeSchema typeSchema = XmlUtils.isXmlSchema(rawSchema)
        ? new XmlTypeSchema(rawSchema, elementName, schemaPath)
        : new JsonTypeSchema(rawSchema);
    return typeSchemaPool.getOrAdd(typeSchema);
  }
}
