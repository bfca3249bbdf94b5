/*
 * Base module exception that carries a connector error type, with or without a cause.
 */
package com.garletia.connectors.confluentschemaregistry.internal.error.exception;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;
import org.mule.runtime.extension.api.exception.ModuleException;

/**
 * Exceptions specialization for confluent schema registry errors
 *
 */
public class ConfluentSchemaRegistryModuleException extends ModuleException {
  private static final long serialVersionUID = 1L;

  public ConfluentSchemaRegistryModuleException(final String message, final ErrorTypeDefinition<?> errorType,
      final Throwable cause) {
    // The raw cast lets a wildcard-typed definition reach the parent constructor, which expects a
    // narrower generic type.
    super(message, (ErrorTypeDefinition) errorType, cause);
  }

  public ConfluentSchemaRegistryModuleException(final String message, final ErrorTypeDefinition<?> errorType) {
    super(message, (ErrorTypeDefinition) errorType);
  }
}
