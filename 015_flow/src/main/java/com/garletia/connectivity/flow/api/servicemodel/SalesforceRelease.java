/*
 * Ranks the supported releases by an int order, each with a text suffix; comparisons use that
 * order, not the enum position.
 */
package com.garletia.connectivity.flow.api.servicemodel;

import lombok.Getter;

/**
 * Supported Salesforce releases.
 */
@Getter
public enum SalesforceRelease {
  R256(100, "r256"),
  R258(200, "r258");

  private final int order;
  private final String suffix;

  SalesforceRelease(int order, String suffix) {
    this.order = order;
    this.suffix = suffix;
  }

  /**
   * Strictly earlier, e.g. R256 (100) is before R258 (200) but not before itself.
   */
  public boolean isBefore(SalesforceRelease targetRelease) {
    return this.order < targetRelease.getOrder();
  }

  /**
   * Unlike isBefore, equal orders count, so a release applies to itself.
   */
  public boolean appliesTo(SalesforceRelease release) {
    return this.order <= release.getOrder();
  }
}
