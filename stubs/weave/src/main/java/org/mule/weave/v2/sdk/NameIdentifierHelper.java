/*
 * Stand-in for the DataWeave SDK: checks on identifiers.
 */
package org.mule.weave.v2.sdk;

import java.util.Set;

import org.mule.weave.v2.utils.StringEscapeHelper;

public final class NameIdentifierHelper {

  private static final Set<String> RESERVED = Set.of("and", "or", "not", "if", "else", "do", "fun", "var", "type", "ns",
      "import", "input", "output", "true", "false", "null", "as", "is", "match", "case", "update", "unless", "using",
      "default", "throw", "private", "from", "at");

  private NameIdentifierHelper() {
  }

  /** A plain identifier that is not a keyword. */
  public static boolean isValidIdentifier(String name) {
    return !StringEscapeHelper.keyRequiresQuotes(name) && !RESERVED.contains(name);
  }
}
