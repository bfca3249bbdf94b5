package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.internal.dataweave.Expression;

import java.util.Map;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.DataWeaveScript;
import org.mule.weave.v2.runtime.DataWeaveScriptingEngine;
import org.mule.weave.v2.runtime.ScriptingBindings;
import org.mule.weave.v2.runtime.api.DWExecuteResult;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;

/**
 * The live result of a DataWeave call, bound as {@code result} to the expressions evaluated on it.
 * Plain selections ({@code result.a.b}, {@code result.items[i]}, {@code sizeOf(...)}) are read
 * directly from the value; any other expression is compiled and run as a DataWeave script.
 */
public class DataWeaveLiveValue implements AutoCloseable {

  static final String RESULT = "result";

  private final DataWeaveScriptingEngine engine;
  private final ModelInterpreterConfig config;
  private final DWExecuteResult executeResult;

  public DataWeaveLiveValue(DataWeaveScriptingEngine engine, ModelInterpreterConfig config, DWExecuteResult executeResult) {
    this.engine = engine;
    this.config = config;
    this.executeResult = executeResult;
  }

  public DWExecuteResult getExecuteResult() {
    return executeResult;
  }

  /**
   * Evaluates the expression with this value bound as {@code result} and returns it as a Java
   * value (null when the expression gives null).
   */
  public @Nullable Object evalToNullableJava(String expression) {
    if (Expression.supported(expression)) {
      return Expression.compile(expression).toJava(DWScriptingBindings.builder().build(), Map.of(RESULT, executeResult));
    }
    String script = "output " + config.getWriterConfig().getMimeType() + "\n---\n" + expression;
    DataWeaveScript compiled = (DataWeaveScript) config.getCache()
        .computeIfAbsent(script, k -> engine.compile(script, new String[] {RESULT}));
    return compiled.write(ScriptingBindings.apply().addBinding(RESULT, executeResult.getMaterializedValue(), "application/dw", Map.of()),
                          config.getServiceManager(), config.getWriterConfig().getMimeType(),
                          new scala.collection.immutable.HashMap<>())
        .getContent();
  }

  /** The boolean at {@code result.<field>}; empty when it is absent or not a boolean. */
  public Optional<Boolean> selectBoolean(String field) {
    return Optional.ofNullable(evalToNullableJava(RESULT + "." + field)).filter(Boolean.class::isInstance).map(Boolean.class::cast);
  }

  @Override
  public void close() {
    if (executeResult instanceof AutoCloseable closeable) {
      try {
        closeable.close();
      } catch (Exception e) {
        throw new IllegalStateException("Failed to release a DataWeave result", e);
      }
    }
  }
}
