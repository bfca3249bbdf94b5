/*
 * Stand-in for the DataWeave parser: a string with $(...) parts (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.ExpressionAstNode;

import scala.collection.JavaConverters;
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
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.addAll(JavaConverters.seqAsJavaList(elements));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected StringInterpolationNode copy() {
    return new StringInterpolationNode(elements);
  }
}
