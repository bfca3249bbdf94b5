package com.garletia.connectivity.rest.sdk.customization.exception;

import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ConnectorGenerationException;

/**
 * Exception thrown when there's an error while generating/processing customization.
 */
public class CustomizationException extends ConnectorGenerationException {

  /**
   * Constructor for CustomizationException.
   *
   * @param message a string with the error message.
   */
  public CustomizationException(String message) {
    // Use when there is no underlying exception to attach.
    super(message);
  }

  /**
   * Constructor for CustomizationException.
   *
   * @param message   a string with the error message.
   * @param exception the cause of the error.
   */
  public CustomizationException(String message, Throwable exception) {
    // Keeps the cause chained, so handlers of ConnectorGenerationException can still reach the
    // underlying failure.
    super(message, exception);
  }
}
