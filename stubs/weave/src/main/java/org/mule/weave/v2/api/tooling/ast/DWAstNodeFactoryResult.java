/*
 * Stand-in for the DataWeave tooling API: the result of building the AST of a module: the node,
 * or the messages that tell why there is none.
 */
package org.mule.weave.v2.api.tooling.ast;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.message.Message;

public class DWAstNodeFactoryResult {

  private final Optional<DWAstNode> node;
  private final Message[] errors;

  public DWAstNodeFactoryResult(Optional<DWAstNode> node, Message[] errors) {
    this.node = node;
    this.errors = errors;
  }

  public Optional<DWAstNode> node() {
    return node;
  }

  public Message[] errors() {
    return errors;
  }
}
