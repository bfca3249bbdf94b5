/*
 * Stand-in for the DataWeave runtime API: configures an engine.
 */
package org.mule.weave.v2.runtime.api;

import java.util.LinkedHashMap;
import java.util.Map;

import org.mule.weave.v2.api.tooling.annotation.DWAnnotationProcessor;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.SimpleModuleComponentFactory;

public class DWScriptingEngineBuilder {

  private DWModuleComponentsFactory moduleComponentsFactory;
  private final Map<String, DWAnnotationProcessor> annotationProcessors = new LinkedHashMap<>();

  public DWScriptingEngineBuilder withDWModuleComponentsFactory(DWModuleComponentsFactory factory) {
    this.moduleComponentsFactory = factory;
    return this;
  }

  /** Registers the processor for the annotation with the given fully qualified name. */
  public DWScriptingEngineBuilder withAnnotationProcessor(String annotationName, DWAnnotationProcessor processor) {
    annotationProcessors.put(annotationName, processor);
    return this;
  }

  public DWScriptingEngine build() {
    return new DataWeaveScriptingEngine(moduleComponentsFactory == null
        ? SimpleModuleComponentFactory.apply()
        : SimpleModuleComponentFactory.apply(moduleComponentsFactory.getWeaveResourceResolver()), annotationProcessors);
  }
}
