/*
 * Stand-in for the DataWeave parser: an annotation use such as @Connector(...).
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
  private final Option<AstNode> args;

  public AnnotationNode(NameIdentifier name, Option<AstNode> args) {
    this.name = name;
    this.args = args;
  }

  public NameIdentifier name() {
    return name;
  }

  public Option<AstNode> args() {
    return args;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    if (args.isDefined()) {
      children.add(args.get());
    }
    return JavaConverters.asScalaBuffer(children);
  }
}
