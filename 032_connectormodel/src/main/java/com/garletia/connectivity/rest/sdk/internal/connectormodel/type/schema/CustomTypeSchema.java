package com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema;

/**
 * A schema of a format the generator does not read (neither JSON nor XML schema).
 */
public class CustomTypeSchema extends TypeSchema {

  public CustomTypeSchema(String rawSchema) {
    super(rawSchema);
  }
}
