/*
 * Stand-in for the DataWeave SDK: makes parsing contexts.
 */
package org.mule.weave.v2.sdk;

import org.mule.weave.v2.api.tooling.message.MessageCollector;
import org.mule.weave.v2.parser.phase.ParsingContext;

public final class ParsingContextFactory {

  private ParsingContextFactory() {}

  public static ParsingContext createParsingContext() {
    return new ParsingContext(new MessageCollector());
  }
}
