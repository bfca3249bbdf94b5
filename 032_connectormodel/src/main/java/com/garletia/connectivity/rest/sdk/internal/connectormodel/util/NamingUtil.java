package com.garletia.connectivity.rest.sdk.internal.connectormodel.util;

import java.util.Arrays;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

/**
 * Display names for generated elements.
 */
public class NamingUtil {

  private NamingUtil() {}

  /**
   * A name is friendly when it reads as words: it starts with an upper case letter and holds no
   * '_', '-' or camel case joins.
   */
  public static boolean isFriendlyName(String name) {
    return StringUtils.isNotBlank(name) && Character.isUpperCase(name.charAt(0)) && !name.matches(".*[_-].*")
        && !name.matches(".*\\p{Ll}\\p{Lu}.*");
  }

  /** Splits the name into words (at '_', '-', spaces and camel case joins) and capitalizes each. */
  public static String makeNameFriendly(String name) {
    if (StringUtils.isBlank(name)) {
      return name;
    }
    String spaced = name.replaceAll("([\\p{Ll}\\d])(\\p{Lu})", "$1 $2").replaceAll("[_\\-\\s]+", " ").trim();
    return Arrays.stream(spaced.split(" ")).map(StringUtils::capitalize).collect(Collectors.joining(" "));
  }
}
