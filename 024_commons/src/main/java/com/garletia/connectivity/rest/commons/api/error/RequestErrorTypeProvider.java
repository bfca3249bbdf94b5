/*
 * Declares every RestError constant as an error an operation may raise. The set is rebuilt from
 * the enum on each call, so constants added to RestError are included without changes here.
 */
package com.garletia.connectivity.rest.commons.api.error;

import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.mule.runtime.extension.api.annotation.error.ErrorTypeProvider;
import org.mule.runtime.extension.api.error.ErrorTypeDefinition;

/**
 * Provides every {@link RestError} type.
 */
public class RequestErrorTypeProvider implements ErrorTypeProvider {

  @Override
  public Set<ErrorTypeDefinition> getErrorTypes() {
    return Stream.of(RestError.values()).collect(Collectors.toSet());
  }
}
