/*
 * Stand-in for the DataWeave parser: a reference to a variable or function by name.
 */
package org.mule.weave.v2.parser.ast.variables;

import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class VariableReferenceNode extends BaseAstNode {

  private final NameIdentifier variable;

  public VariableReferenceNode(NameIdentifier variable) {
    this.variable = variable;
  }

  public NameIdentifier variable() {
    return variable;
  }

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBuffer(List.<AstNode>of());
  }
}
