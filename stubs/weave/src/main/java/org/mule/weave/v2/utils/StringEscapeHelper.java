/*
 * Stand-in for the DataWeave utilities: escaping of string literals and key names.
 */
package org.mule.weave.v2.utils;

public final class StringEscapeHelper {

  private StringEscapeHelper() {
  }

  /** Escapes backslashes, double quotes, dollar signs and control characters for a "..." literal. */
  public static String escapeString(String text) {
    StringBuilder sb = new StringBuilder(text.length());
    for (char c : text.toCharArray()) {
      switch (c) {
        case '\\' -> sb.append("\\\\");
        case '"' -> sb.append("\\\"");
        case '$' -> sb.append("\\$");
        case '\n' -> sb.append("\\n");
        case '\r' -> sb.append("\\r");
        case '\t' -> sb.append("\\t");
        default -> sb.append(c);
      }
    }
    return sb.toString();
  }

  /** Escapes the text for a literal between the given quotes, and puts it between them if asked. */
  public static String escapeString(String text, char quote, boolean insertQuotes) {
    String escaped = escapeString(text);
    if (quote != '"') {
      escaped = escaped.replace(String.valueOf(quote), "\\" + quote);
    }
    return insertQuotes ? quote + escaped + quote : escaped;
  }

  /** True unless the key is a plain identifier (a letter or _ followed by letters, digits or _). */
  public static boolean keyRequiresQuotes(String key) {
    if (key.isEmpty() || !(Character.isLetter(key.charAt(0)) || key.charAt(0) == '_')) {
      return true;
    }
    for (char c : key.toCharArray()) {
      if (!(Character.isLetterOrDigit(c) || c == '_')) {
        return true;
      }
    }
    return false;
  }
}
