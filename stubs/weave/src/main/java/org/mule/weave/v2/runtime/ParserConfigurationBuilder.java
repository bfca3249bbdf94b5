/*
 * Stand-in for the DataWeave runtime: builds a ParserConfiguration.
 */
package org.mule.weave.v2.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.weave.v2.api.tooling.annotation.DWAnnotationProcessor;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

public class ParserConfigurationBuilder {

  private final Map<NameIdentifier, DWAnnotationProcessor> annotationProcessors = new LinkedHashMap<>();

  public ParserConfigurationBuilder addAnnotationProcessor(NameIdentifier annotation, DWAnnotationProcessor processor) {
    annotationProcessors.put(annotation, processor);
    return this;
  }

  public ParserConfiguration build() {
    return new ParserConfiguration(Map.copyOf(annotationProcessors));
  }
}
