package com.garletia.connectivity.rest.sdk.internal.webapi.util;

import java.util.Locale;

/**
 * Names as XML (and Maven) wants them: lower case words joined by '-'.
 */
public class XmlUtils {

  private XmlUtils() {}

  /**
   * Splits the text into words at every character that is not a letter or digit and where a lower
   * case letter or digit is followed by an upper case one, and joins them lower cased with '-'.
   * For example, "Pet Store API" and "petStoreApi" give "pet-store-api". Null gives null.
   */
  public static String getXmlName(String name) {
    if (name == null) {
      return null;
    }
    String spaced = name.replaceAll("([\\p{Ll}\\d])(\\p{Lu})", "$1 $2")
        .replaceAll("(\\p{Lu})(\\p{Lu}\\p{Ll})", "$1 $2");
    String[] words = spaced.split("[^\\p{L}\\d]+");
    StringBuilder xmlName = new StringBuilder();
    for (String word : words) {
      if (!word.isEmpty()) {
        if (xmlName.length() > 0) {
          xmlName.append('-');
        }
        xmlName.append(word.toLowerCase(Locale.ROOT));
      }
    }
    return xmlName.toString();
  }

  /** True when the schema text is an XML document (starts with '<'). */
  public static boolean isXmlSchema(String schema) {
    return schema != null && schema.trim().startsWith("<");
  }

  public static String removeMavenGroupUnwantedCharacters(String groupId) {
    return removeMavenUnwantedCharacters(groupId);
  }

  public static String removeMavenArtifactUnwantedCharacters(String artifactId) {
    return removeMavenUnwantedCharacters(artifactId);
  }

  public static String removeMavenVersionUnwantedCharacters(String version) {
    return removeMavenUnwantedCharacters(version);
  }

  /** Keeps letters, digits, '.', '_' and '-'; null stays null. */
  private static String removeMavenUnwantedCharacters(String text) {
    return text == null ? null : text.replaceAll("[^\\p{Alnum}._-]", "");
  }
}
