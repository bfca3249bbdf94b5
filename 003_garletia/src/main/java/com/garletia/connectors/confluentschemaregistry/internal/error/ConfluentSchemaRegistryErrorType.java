package com.garletia.connectors.confluentschemaregistry.internal.error;

import java.util.Optional;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;
import org.mule.runtime.extension.api.error.MuleErrors;

/**
 * Each constant's parent sets which broader error handlers catch it. Constants with no explicit
 * parent fall under MuleErrors.ANY.
 */
public enum ConfluentSchemaRegistryErrorType implements ErrorTypeDefinition<ConfluentSchemaRegistryErrorType> {
  /**
   * Response status code is out of range [400..600)
   */
  CLIENT_ERROR,
  /**
   * A timeout has occurred waiting for the HTTP response
   */
  TIMEOUT,
  /**
   * Confluent schema registry HTTP status code 401 (Unauthorized).
   */
  UNAUTHORIZED(CLIENT_ERROR),
  /**
   * Confluent schema registry HTTP status code 404 (Not Found).
   */
  NOT_FOUND,
  /**
   * Confluent schema registry HTTP status code 400 (Bad Request).
   */
  BAD_REQUEST,
  /**
   * Response status code is out of range [500..600)
   */
  SERVER_ERROR,
  /**
   * Confluent schema registry HTTP status code 500 (Internal Server Error).
   */
  INTERNAL_SERVER_ERROR(SERVER_ERROR),
  /**
   * Invalid input.
   */
  INVALID_INPUT,
  /**
   * Invalid avro schema.
   */
  INVALID_SCHEMA,
  /**
   * Avro schema is not compatible with the existing subject schema.
   */
  INCOMPATIBLE_SCHEMA,
  /**
   * Invalid avro message.
   */
  INVALID_AVRO_MESSAGE(INVALID_INPUT);

  /**
   * Never null: the no-argument constructor supplies MuleErrors.ANY.
   */
  private ErrorTypeDefinition<?> parent;

  ConfluentSchemaRegistryErrorType() {
    this(MuleErrors.ANY);
  }

  ConfluentSchemaRegistryErrorType(ErrorTypeDefinition<?> parent) {
    this.parent = parent;
  }

  @Override
  public Optional<ErrorTypeDefinition<? extends Enum<?>>> getParent() {
    // Optional.of is safe here because parent is always set.
    return Optional.of(parent);
  }
}
