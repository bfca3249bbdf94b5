/*
 * Stand-in for the DataWeave parser: AST node for one named argument of an annotation use.
 */
package org.mule.weave.v2.parser.ast.annotation;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

public class AnnotationArgumentNode extends BaseAstNode implements AstNode {

  private final NameIdentifier name;
  private final AstNode value;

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
  protected Object[] parts() {
    return new Object[] {name, value};
  }
}
