/*
 * Stand-in for the DataWeave parser: the message collector a parsing context reports into.
 */
package org.mule.weave.v2.parser;

public class MessageCollector extends org.mule.weave.v2.api.tooling.message.MessageCollector {

  public static MessageCollector apply() {
    return new MessageCollector();
  }
}
