package com.garletia.connectivity.rest.sdk.descgen;

/**
 * Visibility values for operations
 */
public enum OperationVisibility {
  /**
   * Declared order fixes ordinal() and compareTo(); reordering constants changes both.
   */
  IGNORED,
  PRIVATE,
  EXPORTED,
}
