/*
 * Declares the HTTP-level error types that an operation may raise: client, server, timeout,
 * unauthorized, not-found and bad-request errors. Subclasses start from this set and add their own
 * types.
 */
package com.garletia.connectors.confluentschemaregistry.internal.error.provider;

import com.garletia.connectors.confluentschemaregistry.internal.error.ConfluentSchemaRegistryErrorType;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

public class ConfluentSchemaRegistryErrorTypeProvider implements ErrorTypeProvider {
  @Override
  public Set<ErrorTypeDefinition> getErrorTypes() {
    // Collects the seven types into a new set on each call, so additions made by a subclass do not
    // alter later results.
    return Stream.of(ConfluentSchemaRegistryErrorType.CLIENT_ERROR, ConfluentSchemaRegistryErrorType.INTERNAL_SERVER_ERROR,
        ConfluentSchemaRegistryErrorType.NOT_FOUND, ConfluentSchemaRegistryErrorType.SERVER_ERROR,
        ConfluentSchemaRegistryErrorType.TIMEOUT, ConfluentSchemaRegistryErrorType.UNAUTHORIZED,
        ConfluentSchemaRegistryErrorType.BAD_REQUEST)
        .collect(Collectors.toSet());
  }
}
