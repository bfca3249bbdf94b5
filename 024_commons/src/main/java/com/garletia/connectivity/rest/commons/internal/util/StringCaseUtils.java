/*
 * Both case styles split the input into words the same way and differ only in how each word is
 * capitalised.
 */
package com.garletia.connectivity.rest.commons.internal.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Turns identifiers such as {@code maxItems} or {@code max_items} into labels.
 */
public final class StringCaseUtils {

  private StringCaseUtils() {}

  /**
   * {@code maxItems} gives {@code Max Items}.
   */
  public static String titleCase(String value) {
    List<String> words = words(value);
    StringBuilder result = new StringBuilder();
    for (String word : words) {
      if (result.length() > 0) {
        result.append(' ');
      }
      // Parts are never empty, so charAt(0) exists; the rest of each word keeps its case, e.g.
      // HTTP stays HTTP.
      result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
    }
    return result.toString();
  }

  /**
   * {@code maxItems} gives {@code Max items}.
   */
  public static String sentenceCase(String value) {
    List<String> words = words(value);
    StringBuilder result = new StringBuilder();
    for (String word : words) {
      if (result.length() == 0) {
        result.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
      } else {
        // Words after the first are lowercased whole, so max_HTTP gives Max http.
        result.append(' ').append(word.toLowerCase(Locale.ROOT));
      }
    }
    return result.toString();
  }

  private static List<String> words(String value) {
    List<String> words = new ArrayList<>();
    if (value == null) {
      return words;
    }
    // Splits on runs of whitespace, underscore, hyphen or dot, and between a lowercase letter or
    // digit and an uppercase letter; HTTPServer stays one word. A leading separator yields an
    // empty first part, dropped below.
    for (String part : value.split("[\\s_\\-.]+|(?<=[a-z0-9])(?=[A-Z])")) {
      if (!part.isEmpty()) {
        words.add(part);
      }
    }
    return words;
  }
}
