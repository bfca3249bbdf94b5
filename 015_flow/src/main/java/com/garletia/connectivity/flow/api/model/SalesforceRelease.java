/*
 * Ranks platform releases by a numeric order and parses them from constant names; Lombok generates
 * getOrder and getSuffix.
 */
package com.garletia.connectivity.flow.api.model;

import lombok.Getter;

@Getter
public enum SalesforceRelease {
  R256(100, "r256"),
  R258(200, "r258"),
  R260(300, "r260"),
  R262(400, "r262");

  private final int order;
  private final String suffix;

  SalesforceRelease(final int order, final String suffix) {
    this.order = order;
    this.suffix = suffix;
  }

  /**
   * Strict comparison: R258.isBefore(R258) is false, while R256.isBefore(R258) is true (100 <
   * 200).
   */
  public boolean isBefore(final SalesforceRelease targetRelease) {
    return order < targetRelease.getOrder();
  }

  /**
   * Inclusive: R258 applies to R258 and to R260 (200 <= 300), but not to R256.
   */
  public boolean appliesTo(final SalesforceRelease release) {
    return order <= release.getOrder();
  }

  /**
   * Case-sensitive, and a null value makes the string switch throw NullPointerException.
   */
  public static SalesforceRelease fromString(final String value) {
    return switch (value) {
      case "R256" -> R256;
      case "R258" -> R258;
      case "R260" -> R260;
      case "R262" -> R262;
      default -> throw new IllegalArgumentException("Unsupported value: " + value);
    };
  }
}
