/*
 * Stand-in for the DataWeave parser: a mark put on an AST node.
 */
package org.mule.weave.v2.parser.annotation;

public interface AstNodeAnnotation {
}
