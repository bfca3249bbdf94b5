/*
 * Stand-in for the DataWeave runtime: how the engine parses scripts (the annotation processors by
 * annotation name). Plain data.
 */
package org.mule.weave.v2.runtime;

import java.util.Map;

import org.mule.weave.v2.api.tooling.annotation.DWAnnotationProcessor;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

public record ParserConfiguration(Map<NameIdentifier, DWAnnotationProcessor> annotationProcessors) {
}
