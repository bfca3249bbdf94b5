/*
 * Stand-in for the DataWeave runtime engine. The engine itself is not rebuilt: compile reads the script forms of the
 * shared evaluator (see EvaluatedScript) and reports any other form as a CompilationException; a script that imports
 * modules, inferring types and the tooling's compileDWScript fail with NoDataWeaveEngineException.
 */
package org.mule.weave.v2.runtime;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Pattern;

import org.mule.weave.v2.api.tooling.annotation.DWAnnotationProcessor;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.runtime.api.DWScript;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;
import org.mule.weave.v2.standin.EvaluatedScript;
import org.mule.weave.v2.standin.NoDataWeaveEngineException;
import org.mule.weave.v2.ts.WeaveType;

public class DataWeaveScriptingEngine implements DWScriptingEngine {

  private static final Pattern IMPORT = Pattern.compile("\\bimport\\b");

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
    int header = script.indexOf("---");
    // Only the header before "---" is checked for an import, and any import there throws, unlike
    // the DataWeave engine, which compiles scripts that import modules; a script with no "---" is
    // never checked.
    if (header >= 0 && IMPORT.matcher(script.substring(0, header)).find()) {
      throw new NoDataWeaveEngineException("compiling a script that imports modules");
    }
    return new EvaluatedScript(script, bindingNames);
  }

  public DataWeaveScript compile(URL script, String[] bindingNames) {
    try (InputStream in = script.openStream()) {
      return compile(new String(in.readAllBytes(), StandardCharsets.UTF_8), bindingNames);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public DataWeaveScript compile(String script) {
    return compile(script, new String[0]);
  }

  public Optional<WeaveType> inferTypeOf(String script) {
    // Always throws here, unlike the DataWeave engine, which infers the script's type.
    throw new NoDataWeaveEngineException("inferring the type of a script");
  }

  @Override
  public DWScript compileDWScript(String script) {
    // Always throws, unlike the DataWeave engine, which compiles the script into a DWScript.
    throw new NoDataWeaveEngineException("compiling a script");
  }

  @Override
  public Optional<DWType> inferDWTypeOf(String script) {
    throw new NoDataWeaveEngineException("inferring the type of a script");
  }
}
