/*
 * Stand-in for the DataWeave parser: a string written between double quotes (its value is
 * already escaped).
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.ArrayList;

import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class QuotedStringNode extends StringNode {

  public QuotedStringNode(String value, Seq<? extends AnnotationNode> codeAnnotations) {
    super(value, codeAnnotations);
  }

  public static QuotedStringNode apply(String value) {
    return new QuotedStringNode(value, JavaConverters.asScalaBuffer(new ArrayList<AnnotationNode>()));
  }

  @Override
  protected QuotedStringNode copy() {
    return new QuotedStringNode(value(), codeAnnotations());
  }
}
