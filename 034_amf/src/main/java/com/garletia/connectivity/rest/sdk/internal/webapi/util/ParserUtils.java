package com.garletia.connectivity.rest.sdk.internal.webapi.util;

/**
 * Text helpers for values read from API specs.
 */
public class ParserUtils {

  private ParserUtils() {}

  /** The text without HTML tags; null stays null. */
  public static String removeHtmlTags(String text) {
    return text == null ? null : text.replaceAll("<[^>]*>", "");
  }

  /**
   * Puts the separator before every upper case letter that follows a lower case letter or digit:
   * "MyConnector" with " " gives "My Connector".
   */
  public static String splitCaps(String text, String separator) {
    return text == null ? null : text.replaceAll("([\\p{Ll}\\d])(\\p{Lu})", "$1" + separator + "$2");
  }
}
