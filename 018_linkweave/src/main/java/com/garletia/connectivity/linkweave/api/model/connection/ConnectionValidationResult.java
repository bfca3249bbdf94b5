/*
 * Reports whether a connection test passed. success() returns one shared instance, while each call
 * to failure() builds a new one holding an optional message and optional details.
 */
package com.garletia.connectivity.linkweave.api.model.connection;

import java.util.Optional;

import org.jspecify.annotations.Nullable;

/**
 * The outcome of a connection test.
 */
public class ConnectionValidationResult {

  /**
   * One instance serves every success() call; its fields are final, so sharing it passes no state
   * between callers.
   */
  private static final ConnectionValidationResult SUCCESS = new ConnectionValidationResult(true, null, null);

  private final boolean valid;
  private final @Nullable String errorMessage;
  private final @Nullable String errorDetails;

  private ConnectionValidationResult(boolean valid, @Nullable String errorMessage, @Nullable String errorDetails) {
    this.valid = valid;
    this.errorMessage = errorMessage;
    this.errorDetails = errorDetails;
  }

  public static ConnectionValidationResult success() {
    return SUCCESS;
  }

  public static ConnectionValidationResult failure(@Nullable String errorMessage, @Nullable String errorDetails) {
    return new ConnectionValidationResult(false, errorMessage, errorDetails);
  }

  public boolean isValid() {
    return valid;
  }

  public Optional<String> getErrorMessage() {
    return Optional.ofNullable(errorMessage);
  }

  public Optional<String> getErrorDetails() {
    return Optional.ofNullable(errorDetails);
  }

  @Override
  public String toString() {
    // Prints only the message for a failure and leaves out the details.
    return valid ? "ConnectionValidationResult{valid}" : "ConnectionValidationResult{invalid: " + errorMessage + "}";
  }
}
