/*
 * Stand-in for the DataWeave parser: one argument of an annotation use (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.annotation;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class AnnotationArgumentNode extends BaseAstNode {

  private final NameIdentifier name;
  private final AstNode value;

  @SuppressWarnings("unchecked")
  public AnnotationArgumentNode(NameIdentifier name, AstNode value) {
    this.name = name;
    this.value = value;
  }

  public static AnnotationArgumentNode apply(NameIdentifier name, AstNode value) {
    return new AnnotationArgumentNode(name, value);
  }

  public NameIdentifier name() {
    return name;
  }

  public AstNode value() {
    return value;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(name);
    children.add(value);
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected AnnotationArgumentNode copy() {
    return new AnnotationArgumentNode(name, value);
  }
}
