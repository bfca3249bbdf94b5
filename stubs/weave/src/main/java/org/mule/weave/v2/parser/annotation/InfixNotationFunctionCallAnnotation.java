/*
 * Stand-in for the DataWeave parser: marks a two-argument function call that is written in infix
 * form (a f b).
 */
package org.mule.weave.v2.parser.annotation;

public class InfixNotationFunctionCallAnnotation implements AstNodeAnnotation {

  public static InfixNotationFunctionCallAnnotation apply() {
    return new InfixNotationFunctionCallAnnotation();
  }
}
