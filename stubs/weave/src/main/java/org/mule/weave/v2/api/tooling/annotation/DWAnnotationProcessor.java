/*
 * Stand-in for the DataWeave tooling API: a processor the engine runs for each node carrying the
 * annotation it is registered for.
 */
package org.mule.weave.v2.api.tooling.annotation;

import org.mule.weave.v2.api.tooling.ast.DWAstNode;

public interface DWAnnotationProcessor {

  void run(DWAstNode annotatedNode, DWAstNode annotation, DWAnnotationContext context);
}
