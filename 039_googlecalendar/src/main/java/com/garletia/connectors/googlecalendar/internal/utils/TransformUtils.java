/*
 * Helpers that build JSON member fragments as text, in the form "name": value. Each returns an
 * empty string when the value is null or empty, so the caller can drop that member.
 */
package com.garletia.connectors.googlecalendar.internal.utils;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.text.StringEscapeUtils;

public class TransformUtils {

  private TransformUtils() {}

  /**
   * The value is inserted as is, so it must already be valid JSON text.
   */
  public static String toValue(String fieldName, String value) {
    return StringUtils.isEmpty(value) ? "" : String.format("\"%s\": %s", fieldName, value);
  }

  public static String toStringValue(String fieldName, String value) {
    // The value is escaped as a JSON string.
    return StringUtils.isEmpty(value) ? ""
        : toValue(fieldName, String.format("\"%s\"", StringEscapeUtils.escapeJson(value)));
  }

  public static String toJsonObjectValue(String fieldName, String subfieldName, String value) {
    // For example, ("a","b","x") gives "a": {"b": "x"}.
    return StringUtils.isEmpty(value) ? ""
        : toValue(fieldName, String.format("{%s}", toStringValue(subfieldName, value)));
  }

  /**
   * Prints "hello": {"": "value"}, because the subfield name is empty.
   */
  public static void main(String[] args) {
    System.out.println(toJsonObjectValue("hello", "", "value"));
  }

}
