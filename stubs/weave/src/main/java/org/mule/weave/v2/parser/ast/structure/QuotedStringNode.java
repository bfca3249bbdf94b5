/*
 * Stand-in for the DataWeave parser: a string that is always written between double quotes. Its
 * value is the already escaped text between the quotes.
 */
package org.mule.weave.v2.parser.ast.structure;

import java.util.List;

import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

import scala.collection.JavaConverters;

public class QuotedStringNode extends StringNode {

  public QuotedStringNode(String value) {
    super(value, JavaConverters.asScalaBuffer(List.<AnnotationNode>of()).toList());
  }

  public static QuotedStringNode apply(String value) {
    return new QuotedStringNode(value);
  }
}
