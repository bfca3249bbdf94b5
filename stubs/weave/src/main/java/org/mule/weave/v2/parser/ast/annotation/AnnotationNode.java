/*
 * Stand-in for the DataWeave parser: AST node for an annotation use (@Name(arg: value)).
 */
package org.mule.weave.v2.parser.ast.annotation;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;

public class AnnotationNode extends BaseAstNode implements AstNode {

  private final NameIdentifier name;
  private final Option<AnnotationArgumentsNode> args;

  public AnnotationNode(NameIdentifier name, Option<AnnotationArgumentsNode> args) {
    this.name = name;
    this.args = args;
  }

  public static AnnotationNode apply(NameIdentifier name, Option<AnnotationArgumentsNode> args) {
    return new AnnotationNode(name, args);
  }

  public NameIdentifier name() {
    return name;
  }

  public Option<AnnotationArgumentsNode> args() {
    return args;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {name, args};
  }
}
