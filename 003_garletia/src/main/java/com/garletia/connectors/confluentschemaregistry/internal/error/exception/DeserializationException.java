/*
 * Raises deserialization failures, always tagged with INVALID_AVRO_MESSAGE, a child of
 * INVALID_INPUT.
 */
package com.garletia.connectors.confluentschemaregistry.internal.error.exception;

import com.garletia.connectors.confluentschemaregistry.internal.error.ConfluentSchemaRegistryErrorType;

/**
 * The exception for avro-confluent schema registry deserialization errors
 *
 */
public class DeserializationException extends ConfluentSchemaRegistryModuleException {

  public DeserializationException(String message, Throwable cause) {
    super(message, ConfluentSchemaRegistryErrorType.INVALID_AVRO_MESSAGE, cause);
  }

  public DeserializationException(String message) {
    // Passes a null cause when there is no underlying throwable.
    this(message, null);
  }
}
