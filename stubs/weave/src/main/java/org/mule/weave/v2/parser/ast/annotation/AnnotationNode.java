/*
 * Stand-in for the DataWeave parser: an annotation use, such as @Label(value = "x") (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.annotation;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class AnnotationNode extends BaseAstNode {

  private final NameIdentifier name;
  private final Option<AnnotationArgumentsNode> args;

  @SuppressWarnings("unchecked")
  public AnnotationNode(NameIdentifier name, Option<? extends AnnotationArgumentsNode> args) {
    this.name = name;
    this.args = (Option<AnnotationArgumentsNode>) args;
  }

  public static AnnotationNode apply(NameIdentifier name, Option<? extends AnnotationArgumentsNode> args) {
    return new AnnotationNode(name, args);
  }

  public NameIdentifier name() {
    return name;
  }

  public Option<AnnotationArgumentsNode> args() {
    return args;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(name);
    if (args.isDefined()) {
      children.add(args.get());
    }
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected AnnotationNode copy() {
    return new AnnotationNode(name, args);
  }
}
