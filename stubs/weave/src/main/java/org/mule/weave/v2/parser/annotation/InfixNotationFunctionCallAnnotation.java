/*
 * Stand-in for the DataWeave parser: marks a call of two arguments written infix (a f b).
 */
package org.mule.weave.v2.parser.annotation;

public record InfixNotationFunctionCallAnnotation() implements AstNodeAnnotation {

  public static InfixNotationFunctionCallAnnotation apply() {
    return new InfixNotationFunctionCallAnnotation();
  }
}
