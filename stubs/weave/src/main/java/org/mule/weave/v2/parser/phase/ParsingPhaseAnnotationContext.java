/*
 * Stand-in for the DataWeave parser: what a parsing-phase annotation processor is handed.
 */
package org.mule.weave.v2.parser.phase;

public interface ParsingPhaseAnnotationContext {

  AstNavigator astNavigator();
}
