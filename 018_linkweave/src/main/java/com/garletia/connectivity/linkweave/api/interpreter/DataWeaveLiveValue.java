package com.garletia.connectivity.linkweave.api.interpreter;

import com.garletia.connectivity.linkweave.internal.dataweave.Expression;

import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.DWExecuteResult;
import org.mule.weave.v2.runtime.api.DWScript;
import org.mule.weave.v2.runtime.api.DWScriptingBindings;
import org.mule.weave.v2.runtime.api.DWScriptingEngine;

/**
 * The live result of a DataWeave call, seen as {@code result} by the expressions evaluated on it.
 * Plain selections ({@code result.a.b}, {@code result.items[i]}, {@code sizeOf(...)}) are read
 * directly from the value; any other expression is compiled and run as a DataWeave script with
 * the value bound. A value selected from another ({@link #select}) shares its result; closing any
 * of them releases it.
 */
public class DataWeaveLiveValue implements AutoCloseable {

  static final String RESULT = "result";
  private static final Pattern RESULT_NAME =
      Pattern.compile("\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*'|(?<!\\.)\\bresult\\b");

  private final DWScriptingEngine engine;
  private final ModelInterpreterConfig config;
  private final DWExecuteResult executeResult;
  private final String path;

  public DataWeaveLiveValue(DWScriptingEngine engine, ModelInterpreterConfig config, DWExecuteResult executeResult) {
    this(engine, config, executeResult, RESULT);
  }

  private DataWeaveLiveValue(DWScriptingEngine engine, ModelInterpreterConfig config, DWExecuteResult executeResult,
                             String path) {
    this.engine = engine;
    this.config = config;
    this.executeResult = executeResult;
    this.path = path;
  }

  public DWExecuteResult getExecuteResult() {
    return executeResult;
  }

  /** The value of a field of this value, as its own live value. */
  public DataWeaveLiveValue select(String field) {
    return new DataWeaveLiveValue(engine, config, executeResult, path + "." + field);
  }

  /**
   * Evaluates the expression with this value as {@code result} and returns it as a Java value
   * (null when the expression gives null).
   */
  public @Nullable Object evalToNullableJava(String expression) {
    String onResult = RESULT_NAME.matcher(expression)
        .replaceAll(m -> Matcher.quoteReplacement(m.group().equals(RESULT) ? path : m.group()));
    if (Expression.supported(onResult)) {
      return Expression.compile(onResult).toJava(DWScriptingBindings.builder().build(), Map.of(RESULT, executeResult));
    }
    String script = "%dw 2.0\noutput " + config.getWriterConfig().getMimeType() + "\n---\n" + onResult;
    DWScript compiled = (DWScript) config.getCache().computeIfAbsent(script, k -> engine.compileDWScript(script));
    return compiled.writeDWResult(DWScriptingBindings.builder().addBinding(RESULT, executeResult.getMaterializedValue()).build(),
                                  config.getServiceManager(), config.getWriterConfig().getMimeType())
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
