/*
 * Signals a schema that cannot be registered against the existing subject schema, tagged
 * INCOMPATIBLE_SCHEMA.
 */
package com.garletia.connectors.confluentschemaregistry.internal.error.exception;

import com.garletia.connectors.confluentschemaregistry.internal.error.ConfluentSchemaRegistryErrorType;

public class IncompatibleSchemaException extends ConfluentSchemaRegistryModuleException {

  public IncompatibleSchemaException(String message, Throwable cause) {
    super(message, ConfluentSchemaRegistryErrorType.INCOMPATIBLE_SCHEMA, cause);
  }

  public IncompatibleSchemaException(Throwable e) {
    // Supplies a fixed default message and keeps the given cause.
    this("Schema is not compatible with the existing subject schema.", e);
  }

}
