/*
 * Stand-in for the DataWeave parser: a var directive (var name = value).
 */
package org.mule.weave.v2.parser.ast.header.directives;

import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class VarDirective extends BaseAstNode {

  private final NameIdentifier variable;
  private final AstNode value;

  public VarDirective(NameIdentifier variable, AstNode value) {
    this.variable = variable;
    this.value = value;
  }

  public NameIdentifier variable() {
    return variable;
  }

  public NameIdentifier nameIdentifier() {
    return variable;
  }

  public AstNode value() {
    return value;
  }

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBuffer(List.of(value));
  }
}
