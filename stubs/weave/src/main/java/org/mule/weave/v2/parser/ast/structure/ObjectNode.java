/*
 * Stand-in for the DataWeave parser: an object literal.
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.ArrayList;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.BaseAstNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class ObjectNode extends BaseAstNode {

  private final Seq<AstNode> elements;

  public ObjectNode(Seq<AstNode> elements) {
    this.elements = elements;
  }

  public Seq<AstNode> elements() {
    return elements;
  }

  @Override
  public Seq<AstNode> children() {
    return JavaConverters.asScalaBuffer(new ArrayList<>(JavaConverters.seqAsJavaList(elements)));
  }
}
