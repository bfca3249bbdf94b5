package com.garletia.connectivity.linkweave.api.interpreter;

/**
 * Thrown when running a call of a connector fails; it says what was being done and keeps the
 * failure.
 */
public class ConnectorExecutionException extends RuntimeException {

  private final Exception executionException;

  public ConnectorExecutionException(String message, Exception executionException) {
    super(message + ": " + executionException.getMessage(), executionException);
    this.executionException = executionException;
  }

  public Exception getExecutionException() {
    return executionException;
  }
}
