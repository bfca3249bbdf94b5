/*
 * Stand-in for the DataWeave parser: the type arguments of a call (a plain AST node).
 */
package org.mule.weave.v2.parser.ast.types;

import java.util.ArrayList;
import java.util.List;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class TypeParametersApplicationListNode extends BaseAstNode {

  private final Seq<WeaveTypeNode> typeParameters;

  @SuppressWarnings("unchecked")
  public TypeParametersApplicationListNode(Seq<? extends WeaveTypeNode> typeParameters) {
    this.typeParameters = (Seq<WeaveTypeNode>) typeParameters;
  }

  public static TypeParametersApplicationListNode apply(Seq<? extends WeaveTypeNode> typeParameters) {
    return new TypeParametersApplicationListNode(typeParameters);
  }

  public Seq<WeaveTypeNode> typeParameters() {
    return typeParameters;
  }

  @Override
  public Seq<AstNode> children() {
    List<AstNode> children = new ArrayList<>();
    children.addAll(JavaConverters.seqAsJavaList(typeParameters));
    return JavaConverters.asScalaBuffer(children);
  }

  @Override
  protected TypeParametersApplicationListNode copy() {
    return new TypeParametersApplicationListNode(typeParameters);
  }
}
