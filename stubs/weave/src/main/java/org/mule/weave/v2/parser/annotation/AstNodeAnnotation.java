/*
 * Stand-in for the DataWeave parser: a mark set on an AST node (not a DataWeave @annotation).
 */
package org.mule.weave.v2.parser.annotation;

public interface AstNodeAnnotation {
}
