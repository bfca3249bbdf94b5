/*
 * Stand-in for the DataWeave parser: selectable? (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.selectors;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class ExistsSelectorNode extends BaseAstNode implements ExpressionAstNode {

  private final AstNode selectable;

  @SuppressWarnings("unchecked")
  public ExistsSelectorNode(AstNode selectable) {
    this.selectable = selectable;
  }

  public static ExistsSelectorNode apply(AstNode selectable) {
    return new ExistsSelectorNode(selectable);
  }

  public AstNode selectable() {
    return selectable;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(selectable);
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected ExistsSelectorNode copy() {
    return new ExistsSelectorNode(selectable);
  }
}
