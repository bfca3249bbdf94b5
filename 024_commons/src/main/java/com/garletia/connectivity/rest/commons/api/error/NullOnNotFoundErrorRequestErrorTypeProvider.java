/*
 * Gives the error types for an operation that returns null on a not-found response, which is every
 * RestError constant except NOT_FOUND.
 */
package com.garletia.connectivity.rest.commons.api.error;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * Provides every {@link RestError} type except NOT_FOUND.
 * 
 * @see RestError
 */
public class NullOnNotFoundErrorRequestErrorTypeProvider implements ErrorTypeProvider {

	@Override
	public Set<ErrorTypeDefinition> getErrorTypes() {
		// The result is an unordered set of all the other constants.
		return Stream.of(RestError.values()).filter(e -> !e.equals(RestError.NOT_FOUND)).collect(Collectors.toSet());
	}
}
