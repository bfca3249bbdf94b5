/*
 * Stand-in for the DataWeave SDK: creates what a parse needs.
 */
package org.mule.weave.v2.sdk;

import java.util.Map;

import org.mule.weave.v2.parser.MessageCollector;
import org.mule.weave.v2.parser.phase.ParsingContext;

public final class ParsingContextFactory {

  private ParsingContextFactory() {
  }

  public static ParsingContext createParsingContext() {
    return createParsingContext(false);
  }

  /** A context with a collector of its own and no annotation processors. */
  public static ParsingContext createParsingContext(boolean strictMode) {
    return new ParsingContext(MessageCollector.apply(), strictMode, Map.of());
  }

  /** The components (annotation processors and the like) of a plain parse: none in this stand-in. */
  public static ParsingComponentManager createDefaultComponentManager() {
    return new ParsingComponentManager();
  }
}
