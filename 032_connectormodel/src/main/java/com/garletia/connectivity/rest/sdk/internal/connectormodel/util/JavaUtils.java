package com.garletia.connectivity.rest.sdk.internal.connectormodel.util;

import com.garletia.connectivity.rest.sdk.internal.webapi.util.XmlUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

/**
 * Java names for generated code, made from XML names (lower case words joined by '-').
 */
public class JavaUtils {

  private static final Set<String> RESERVED = new HashSet<>(Arrays.asList(
      "abstract", "assert", "boolean", "break", "byte", "case", "catch", "char", "class", "const", "continue",
      "default", "do", "double", "else", "enum", "extends", "final", "finally", "float", "for", "goto", "if",
      "implements", "import", "instanceof", "int", "interface", "long", "native", "new", "package", "private",
      "protected", "public", "return", "short", "static", "strictfp", "super", "switch", "synchronized", "this",
      "throw", "throws", "transient", "try", "void", "volatile", "while", "true", "false", "null", "var", "record",
      "yield"));

  private static final int MAX_TEXT_LENGTH = 200;

  private JavaUtils() {}

  /** "my-name" gives "MyName". */
  public static String getJavaUpperCamelNameFromXml(String xmlName) {
    StringBuilder name = new StringBuilder();
    for (String word : words(xmlName)) {
      name.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
    }
    return startWithLetter(name.toString(), "J");
  }

  /** "my-name" gives "myName"; a reserved word gets a trailing underscore. */
  public static String getJavaLowerCamelNameFromXml(String xmlName) {
    String upper = getJavaUpperCamelNameFromXml(xmlName);
    String lower = upper.isEmpty() ? upper : Character.toLowerCase(upper.charAt(0)) + upper.substring(1);
    return RESERVED.contains(lower) ? lower + "_" : lower;
  }

  /** "my-name" gives "MY_NAME". */
  public static String getJavaConstantNameFromXml(String xmlName) {
    return startWithLetter(String.join("_", words(xmlName)).toUpperCase(Locale.ROOT), "J_");
  }

  /** The Java name of a parameter from its external name; arrays are named like any other parameter. */
  public static String getParameterJavaName(String externalName, boolean isArray) {
    return getJavaLowerCamelNameFromXml(XmlUtils.getXmlName(externalName));
  }

  /** The text cut to a length that annotations accept, with "..." where it was cut. Null stays null. */
  public static String abbreviateText(String text) {
    if (text == null || text.length() <= MAX_TEXT_LENGTH) {
      return text;
    }
    return text.substring(0, MAX_TEXT_LENGTH - 3) + "...";
  }

  /** Keeps letters, digits, '_' and '.', lower cased. */
  public static String removeJavaPackageUnwantedCharacters(String packageName) {
    return packageName.replaceAll("[^\\p{Alnum}_.]", "").toLowerCase(Locale.ROOT);
  }

  /** Keeps letters, digits and '_'. */
  public static String removeJavaNameUnwantedCharacters(String name) {
    return name == null ? "" : name.replaceAll("[^\\p{Alnum}_]", "");
  }

  private static String[] words(String xmlName) {
    return Arrays.stream(xmlName == null ? new String[0] : xmlName.split("[^\\p{Alnum}]+"))
        .filter(w -> !w.isEmpty()).toArray(String[]::new);
  }

  private static String startWithLetter(String name, String prefix) {
    return !name.isEmpty() && Character.isDigit(name.charAt(0)) ? prefix + name : name;
  }
}
