/*
 * Stand-in for the DataWeave parser: the state shared while a module is parsed.
 */
package org.mule.weave.v2.parser.phase;

import org.mule.weave.v2.api.tooling.message.MessageCollector;
import org.mule.weave.v2.parser.phase.listener.ParsingNotificationManager;
import org.mule.weave.v2.ts.TypeHelper;

public class ParsingContext {

  private final MessageCollector messageCollector;
  private final TypeHelper typeHelper = new TypeHelper(new ParsingNotificationManager());

  public ParsingContext(MessageCollector messageCollector) {
    this.messageCollector = messageCollector;
  }

  public MessageCollector messageCollector() {
    return messageCollector;
  }

  public TypeHelper typeHelper() {
    return typeHelper;
  }
}
