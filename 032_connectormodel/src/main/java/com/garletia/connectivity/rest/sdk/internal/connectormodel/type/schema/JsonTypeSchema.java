/*
 * Tags raw schema text as JSON; equality comes from TypeSchema.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema;

/**
 * A JSON schema.
 */
public class JsonTypeSchema extends TypeSchema {

  public JsonTypeSchema(String rawSchema) {
    super(rawSchema);
  }
}
