/*
 * Stand-in for the DataWeave parser: a parameter of an annotation definition (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.header.directives;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;
import org.mule.weave.v2.parser.ast.types.WeaveTypeNode;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

public class AnnotationParameterNode extends BaseAstNode {

  private final NameIdentifier nameIdentifier;
  private final WeaveTypeNode wtype;
  private final Option<AstNode> defaultValue;

  @SuppressWarnings("unchecked")
  public AnnotationParameterNode(NameIdentifier nameIdentifier, WeaveTypeNode wtype, Option<? extends AstNode> defaultValue) {
    this.nameIdentifier = nameIdentifier;
    this.wtype = wtype;
    this.defaultValue = (Option<AstNode>) defaultValue;
  }

  public static AnnotationParameterNode apply(NameIdentifier nameIdentifier, WeaveTypeNode wtype, Option<? extends AstNode> defaultValue) {
    return new AnnotationParameterNode(nameIdentifier, wtype, defaultValue);
  }

  public NameIdentifier nameIdentifier() {
    return nameIdentifier;
  }

  public WeaveTypeNode wtype() {
    return wtype;
  }

  public Option<AstNode> defaultValue() {
    return defaultValue;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.add(nameIdentifier);
    children.add(wtype);
    if (defaultValue.isDefined()) {
      children.add(defaultValue.get());
    }
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected AnnotationParameterNode copy() {
    return new AnnotationParameterNode(nameIdentifier, wtype, defaultValue);
  }
}
