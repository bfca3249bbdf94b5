/*
 * Stand-in for the extension host's API: helpers over the names of extension elements.
 */
package org.mule.runtime.extension.api.util;

public final class NameUtils {

  private NameUtils() {}

  /**
   * Makes a name usable as an identifier: characters that cannot stand in an identifier are dropped, and a
   * name that would then start with one that cannot start it gets a leading underscore.
   */
  public static String sanitizeName(String name) {
    StringBuilder sanitized = new StringBuilder();
    name.codePoints().filter(Character::isJavaIdentifierPart).forEach(sanitized::appendCodePoint);
    if (sanitized.isEmpty() || !Character.isJavaIdentifierStart(sanitized.codePointAt(0))) {
      sanitized.insert(0, '_');
    }
    return sanitized.toString();
  }
}
