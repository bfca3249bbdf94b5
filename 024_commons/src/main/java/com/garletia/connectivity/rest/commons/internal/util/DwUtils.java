package com.garletia.connectivity.rest.commons.internal.util;

/**
 * Helpers for expressions written as {@code #[...]}.
 */
public final class DwUtils {

  private DwUtils() {}

  public static boolean isExpression(String value) {
    return value != null && value.trim().startsWith("#[") && value.trim().endsWith("]");
  }

  /**
   * The expression without its {@code #[ ]} delimiters; a value that has none is returned trimmed.
   */
  public static String getCleanExpression(String expression) {
    if (expression == null) {
      return null;
    }
    String trimmed = expression.trim();
    return isExpression(trimmed) ? trimmed.substring(2, trimmed.length() - 1).trim() : trimmed;
  }
}
