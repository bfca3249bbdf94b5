/*
 * Stand-in for the DataWeave parser: AST node for a parameter of an annotation directive.
 */
package org.mule.weave.v2.parser.ast.header.directives;

import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;

public class AnnotationParameterNode extends BaseAstNode implements AstNode {

  private final NameIdentifier nameIdentifier;
  private final WeaveTypeNode weaveType;
  private final Option<AstNode> defaultValue;

  public AnnotationParameterNode(NameIdentifier nameIdentifier, WeaveTypeNode weaveType, Option<AstNode> defaultValue) {
    this.nameIdentifier = nameIdentifier;
    this.weaveType = weaveType;
    this.defaultValue = defaultValue;
  }

  public static AnnotationParameterNode apply(NameIdentifier nameIdentifier, WeaveTypeNode weaveType, Option<AstNode> defaultValue) {
    return new AnnotationParameterNode(nameIdentifier, weaveType, defaultValue);
  }

  public NameIdentifier nameIdentifier() {
    return nameIdentifier;
  }

  public WeaveTypeNode weaveType() {
    return weaveType;
  }

  public Option<AstNode> defaultValue() {
    return defaultValue;
  }

  @Override
  protected Object[] parts() {
    return new Object[] {nameIdentifier, weaveType, defaultValue};
  }
}
