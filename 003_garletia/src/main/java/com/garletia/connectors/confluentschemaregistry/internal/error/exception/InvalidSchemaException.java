/*
 * Wraps a cause under the INVALID_SCHEMA error type.
 */
package com.garletia.connectors.confluentschemaregistry.internal.error.exception;

import com.garletia.connectors.confluentschemaregistry.internal.error.ConfluentSchemaRegistryErrorType;

import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * Invalid schema exception.
 *
 */
public class InvalidSchemaException extends ModuleException {
  public <T extends Enum<T>> InvalidSchemaException(Throwable cause) {
    // No message is given here, so only the error type and the cause are passed to
    // ModuleException.
    super(ConfluentSchemaRegistryErrorType.INVALID_SCHEMA, cause);
  }
}
