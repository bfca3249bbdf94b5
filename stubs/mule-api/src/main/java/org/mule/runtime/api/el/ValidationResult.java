/* Stand-in for the extension host API type ValidationResult: only the members this project calls, written from its callers. */
package org.mule.runtime.api.el;

import java.util.Optional;

public final class ValidationResult {

  private final String errorMessage;

  private ValidationResult(String errorMessage) {
    this.errorMessage = errorMessage;
  }

  public static ValidationResult success() {
    return new ValidationResult(null);
  }

  public static ValidationResult failure(String errorMessage) {
    return new ValidationResult(errorMessage);
  }

  public boolean isSuccess() {
    return errorMessage == null;
  }

  public Optional<String> errorMessage() {
    return Optional.ofNullable(errorMessage);
  }
}
