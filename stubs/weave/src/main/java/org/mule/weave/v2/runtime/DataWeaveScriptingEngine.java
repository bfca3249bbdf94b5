/*
 * Stand-in for the DataWeave runtime engine. The engine itself is not rebuilt: parsing a module,
 * inferring types and compiling or running a script all fail with NoDataWeaveEngineException.
 */
package org.mule.weave.v2.runtime;

import java.net.URL;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.weave.v2.api.tooling.annotation.DWAnnotationProcessor;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.runtime.api.DWScript;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;
import org.mule.weave.v2.standin.NoDataWeaveEngineException;
import org.mule.weave.v2.ts.WeaveType;

public class DataWeaveScriptingEngine implements DWScriptingEngine {

  private final ModuleComponentsFactory moduleComponentsFactory;
  private final Map<String, DWAnnotationProcessor> annotationProcessors;

  public DataWeaveScriptingEngine() {
    this(SimpleModuleComponentFactory.apply());
  }

  public DataWeaveScriptingEngine(ModuleComponentsFactory moduleComponentsFactory) {
    this(moduleComponentsFactory, Map.of());
  }

  public DataWeaveScriptingEngine(ModuleComponentsFactory moduleComponentsFactory,
                                  Map<String, DWAnnotationProcessor> annotationProcessors) {
    this.moduleComponentsFactory = moduleComponentsFactory;
    this.annotationProcessors = new LinkedHashMap<>(annotationProcessors);
  }

  public DataWeaveScriptingEngine(ModuleComponentsFactory moduleComponentsFactory, ParserConfiguration parserConfiguration) {
    this(moduleComponentsFactory, names(parserConfiguration));
  }

  private static Map<String, DWAnnotationProcessor> names(ParserConfiguration parserConfiguration) {
    Map<String, DWAnnotationProcessor> byName = new LinkedHashMap<>();
    parserConfiguration.annotationProcessors().forEach((name, processor) -> byName.put(name.name(), processor));
    return byName;
  }

  public static DataWeaveScriptingEngine apply(ModuleComponentsFactory moduleComponentsFactory) {
    return new DataWeaveScriptingEngine(moduleComponentsFactory);
  }

  public ModuleComponentsFactory moduleComponentsFactory() {
    return moduleComponentsFactory;
  }

  public Map<String, DWAnnotationProcessor> annotationProcessors() {
    return Map.copyOf(annotationProcessors);
  }

  public DataWeaveScript compile(String script, String[] bindingNames) {
    throw new NoDataWeaveEngineException("compiling a script");
  }

  public DataWeaveScript compile(URL script, String[] bindingNames) {
    throw new NoDataWeaveEngineException("compiling a script");
  }

  public DataWeaveScript compile(String script) {
    return compile(script, new String[0]);
  }

  public Optional<WeaveType> inferTypeOf(String script) {
    throw new NoDataWeaveEngineException("inferring the type of a script");
  }

  @Override
  public DWScript compileDWScript(String script) {
    throw new NoDataWeaveEngineException("compiling a script");
  }

  @Override
  public Optional<DWType> inferDWTypeOf(String script) {
    throw new NoDataWeaveEngineException("inferring the type of a script");
  }
}
