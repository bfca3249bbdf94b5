/*
 * Builds failed connection validation results whose message and attached ConnectionException carry
 * the same text.
 */
package com.garletia.connectivity.rest.commons.internal.util;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionValidationResult;

/**
 * Builds failed {@link ConnectionValidationResult}s.
 */
public final class ConnectionValidationUtils {

  private ConnectionValidationUtils() {}

  public static ConnectionValidationResult connectionExceptionResult(String message) {
    return ConnectionValidationResult.failure(message, new ConnectionException(message));
  }

  /**
   * Same as above, with the given throwable chained as the ConnectionException's cause.
   */
  public static ConnectionValidationResult connectionExceptionResult(String message, Throwable cause) {
    return ConnectionValidationResult.failure(message, new ConnectionException(message, cause));
  }
}
