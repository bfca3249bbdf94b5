/*
 * Builds INVALID_AVRO_MESSAGE errors, with or without an IOException cause.
 */
package com.garletia.connectors.confluentschemaregistry.internal.error.exception;

import com.garletia.connectors.confluentschemaregistry.internal.error.ConfluentSchemaRegistryErrorType;

import java.io.IOException;

import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * Avro-confluent schema registry ExtensionException initiated for serialization/deserialization with INVALID_AVRO_MESSAGE
 * error type
 *
 */
public class UnableToDeserializeException extends ModuleException {
  public UnableToDeserializeException(String message) {
    // The error type here matches DeserializationException, but this class extends ModuleException
    // directly.
    super(message, ConfluentSchemaRegistryErrorType.INVALID_AVRO_MESSAGE);
  }

  public UnableToDeserializeException(String message, IOException e) {
    super(message, ConfluentSchemaRegistryErrorType.INVALID_AVRO_MESSAGE, e);
  }
}
