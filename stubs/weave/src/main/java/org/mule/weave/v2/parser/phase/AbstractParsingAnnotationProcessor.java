/*
 * Stand-in for the DataWeave parser: a processor run on annotated nodes while a module is parsed.
 */
package org.mule.weave.v2.parser.phase;

import org.mule.weave.v2.parser.ast.AstNode;
import org.mule.weave.v2.parser.ast.annotation.AnnotationNode;

public abstract class AbstractParsingAnnotationProcessor {

  public abstract void run(AstNode annotatedNode, AnnotationNode annotation, ParsingPhaseAnnotationContext context);
}
