/*
 * Holds one finding of a validation rule as an immutable value: the rule that produced it, an
 * optional free-text detail and an optional location in the descriptor. The level is read from the
 * rule rather than stored, and toString builds the report line from all three parts.
 */
package com.garletia.connectivity.rest.sdk.internal.validation;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DescriptorElementLocation;
import com.garletia.connectivity.rest.sdk.internal.validation.rules.ValidationRule;

/**
 * A finding of a validation rule: the rule, what it found and where.
 */
public class ValidationResult {

  private final ValidationRule rule;
  private final String detail;
  private final DescriptorElementLocation location;

  public ValidationResult(ValidationRule rule, String detail, DescriptorElementLocation location) {
    this.rule = rule;
    this.detail = detail;
    this.location = location;
  }

  /**
   * Detail-only finding; the location is null, so toString prints no location suffix.
   */
  public ValidationResult(ValidationRule rule, String detail) {
    this(rule, detail, null);
  }

  public ValidationResult(ValidationRule rule, DescriptorElementLocation location) {
    this(rule, null, location);
  }

  public ValidationRule getRule() {
    return rule;
  }

  public String getDetail() {
    return detail;
  }

  public DescriptorElementLocation getLocation() {
    return location;
  }

  public ValidationRule.Level getLevel() {
    return rule.getLevel();
  }

  /** The rule's description, then the detail, then where it was found. */
  @Override
  public String toString() {
    // For example, an ERROR rule described as X with detail Y at L gives "ERROR: X. Y (at L)"; a
    // null or empty detail or location is left out.
    StringBuilder message = new StringBuilder(rule.getLevel() + ": " + rule.getDescription());
    if (detail != null && !detail.isEmpty()) {
      message.append(". ").append(detail);
    }
    if (location != null && !location.isEmpty()) {
      message.append(" (at ").append(location).append(')');
    }
    return message.toString();
  }
}
