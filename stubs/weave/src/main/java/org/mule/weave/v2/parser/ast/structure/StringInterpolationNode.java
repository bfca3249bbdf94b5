/*
 * Stand-in for the DataWeave parser: AST node for a string with embedded expressions: "text$(expr)".
 */
package org.mule.weave.v2.parser.ast.structure;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;

import scala.collection.Seq;

public class StringInterpolationNode extends BaseAstNode implements ExpressionAstNode {

  private final Seq<AstNode> elements;

  @SuppressWarnings("unchecked")
  public StringInterpolationNode(Seq<? extends AstNode> elements) {
    this.elements = (Seq<AstNode>) elements;
  }

  public static StringInterpolationNode apply(Seq<? extends AstNode> elements) {
    return new StringInterpolationNode(elements);
  }

  public Seq<AstNode> elements() {
    return elements;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {elements};
  }
}
