package com.garletia.connectivity.rest.sdk.internal.validation.rules;

/**
 * Base of the validation rules: what the rule checks, the message of its findings and how grave
 * they are.
 */
public abstract class ValidationRule {

  /** How grave a finding is: errors stop the generation, warnings are reported. */
  public enum Level {
    ERROR, WARN
  }

  private final String description;
  private final String errorMessage;
  private final Level level;

  public ValidationRule(String description, String errorMessage, Level level) {
    this.description = description;
    this.errorMessage = errorMessage;
    this.level = level;
  }

  public String getDescription() {
    return description;
  }

  public String getErrorMessage() {
    return errorMessage;
  }

  public Level getLevel() {
    return level;
  }
}
