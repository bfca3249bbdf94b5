/*
 * Defines the REST error hierarchy and maps HTTP status codes onto it. Each listed code gets its
 * own constant, other codes of 400 and above fall back to a family error, and anything below 400
 * is no error. CONNECTIVITY sits below the runtime's connectivity error, TIMEOUT below
 * CONNECTIVITY, and the two families below ANY.
 */
package com.garletia.connectivity.rest.commons.api.error;

import java.util.Optional;

import org.mule.runtime.extension.api.error.ErrorTypeDefinition;
import org.mule.runtime.extension.api.error.MuleErrors;

/**
 * The errors of a REST operation: one per failing HTTP status family or code.
 */
public enum RestError implements ErrorTypeDefinition<RestError> {

  /**
   * Parents must be declared before their children, since a constant's constructor argument may
   * only name constants declared above it.
   */
  CONNECTIVITY(MuleErrors.CONNECTIVITY), TIMEOUT(CONNECTIVITY), CLIENT_ERROR, SERVER_ERROR,
  BAD_REQUEST(CLIENT_ERROR), UNAUTHORIZED(CLIENT_ERROR), FORBIDDEN(CLIENT_ERROR), NOT_FOUND(CLIENT_ERROR),
  METHOD_NOT_ALLOWED(CLIENT_ERROR), NOT_ACCEPTABLE(CLIENT_ERROR), CONFLICT(CLIENT_ERROR),
  UNSUPPORTED_MEDIA_TYPE(CLIENT_ERROR), TOO_MANY_REQUESTS(CLIENT_ERROR), INTERNAL_SERVER_ERROR(SERVER_ERROR),
  BAD_GATEWAY(SERVER_ERROR), SERVICE_UNAVAILABLE(SERVER_ERROR), GATEWAY_TIMEOUT(SERVER_ERROR);

  private final ErrorTypeDefinition<?> parent;

  RestError() {
    this(MuleErrors.ANY);
  }

  RestError(ErrorTypeDefinition<?> parent) {
    this.parent = parent;
  }

  @Override
  public Optional<ErrorTypeDefinition<? extends Enum<?>>> getParent() {
    return Optional.of((ErrorTypeDefinition<? extends Enum<?>>) parent);
  }

  /**
   * The error of an HTTP status code, or empty when the status is no error.
   */
  public static Optional<RestError> getErrorByCode(int statusCode) {
    switch (statusCode) {
      case 400: return Optional.of(BAD_REQUEST);
      case 401: return Optional.of(UNAUTHORIZED);
      case 403: return Optional.of(FORBIDDEN);
      case 404: return Optional.of(NOT_FOUND);
      case 405: return Optional.of(METHOD_NOT_ALLOWED);
      case 406: return Optional.of(NOT_ACCEPTABLE);
      case 409: return Optional.of(CONFLICT);
      case 415: return Optional.of(UNSUPPORTED_MEDIA_TYPE);
      case 429: return Optional.of(TOO_MANY_REQUESTS);
      case 500: return Optional.of(INTERNAL_SERVER_ERROR);
      case 502: return Optional.of(BAD_GATEWAY);
      case 503: return Optional.of(SERVICE_UNAVAILABLE);
      case 504: return Optional.of(GATEWAY_TIMEOUT);
      default:
        // Unlisted codes: 501 or 599 map to SERVER_ERROR and 418 to CLIENT_ERROR, while 302 or 200
        // map to empty; codes of 600 and above also count as server errors.
        if (statusCode >= 500) {
          return Optional.of(SERVER_ERROR);
        }
        return statusCode >= 400 ? Optional.of(CLIENT_ERROR) : Optional.empty();
    }
  }
}
