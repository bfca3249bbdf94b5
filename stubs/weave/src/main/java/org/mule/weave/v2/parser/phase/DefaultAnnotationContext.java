/*
 * Stand-in for the DataWeave parser: the annotation context handed to processors, giving access
 * to the parsing context.
 */
package org.mule.weave.v2.parser.phase;

import org.mule.weave.v2.api.tooling.annotation.DWAnnotationContext;
import org.mule.weave.v2.api.tooling.message.MessageCollector;

public class DefaultAnnotationContext implements DWAnnotationContext {

  private final ParsingContext parsingContext;

  public DefaultAnnotationContext(ParsingContext parsingContext) {
    this.parsingContext = parsingContext;
  }

  public ParsingContext parsingContext() {
    return parsingContext;
  }

  @Override
  public MessageCollector getMessageCollector() {
    return parsingContext.messageCollector();
  }
}
