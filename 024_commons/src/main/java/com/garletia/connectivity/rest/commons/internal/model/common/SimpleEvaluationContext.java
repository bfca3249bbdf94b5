/*
 * Keeps variables, properties and resolver declarations in their own concurrent maps, each lookup
 * consulting the optional global context only when the local map has no entry. A variable defined
 * as null still shadows a global one, because it is stored as a sentinel rather than left absent.
 * resolve(expression, type) needs an expression language property somewhere in the chain before it
 * is called.
 */
package com.garletia.connectivity.rest.commons.internal.model.common;

import java.util.Collections;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;

import com.garletia.connectivity.rest.commons.internal.model.resolvers.ResolverDeclaration;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;

/**
 * An {@link EvaluationContext} over concurrent maps that falls back to its global context. Expressions are
 * evaluated with the expression language of the {@link #PROPERTY_EXPRESSION_LANGUAGE} property, every variable
 * (global ones first) bound under its name.
 */
public class SimpleEvaluationContext implements EvaluationContext {

  /**
   * Sentinel for variables defined as null, since ConcurrentHashMap rejects null values; every
   * read maps it back to null.
   */
  private static final Object NULL = new Object();

  private final EvaluationContext globalEvaluationContext;
  private final Map<String, Object> variables = new ConcurrentHashMap<>();
  private final Map<String, Object> properties = new ConcurrentHashMap<>();
  private final Map<String, ResolverDeclaration<?>> declarations = new ConcurrentHashMap<>();

  public SimpleEvaluationContext() {
    this(null);
  }

  public SimpleEvaluationContext(EvaluationContext globalEvaluationContext) {
    this.globalEvaluationContext = globalEvaluationContext;
  }

  @Override
  public Object resolve(String name) {
    Object value = variables.get(name);
    // Only a missing entry falls back to the global context; a local NULL returns null without
    // consulting it.
    if (value == null) {
      return getGlobalEvaluationContext().map(global -> global.resolve(name)).orElse(null);
    }
    return value == NULL ? null : value;
  }

  @Override
  public <T> TypedValue<T> resolve(String expression, DataType dataType) {
    BindingContext.Builder bindings = BindingContext.builder();
    getVariables().forEach((name, value) -> bindings.addBinding(name, TypedValue.of(value)));
    // Throws NullPointerException when no context in the chain holds an expression language.
    ExpressionLanguage expressionLanguage = (ExpressionLanguage) resolveProperty(PROPERTY_EXPRESSION_LANGUAGE);
    return (TypedValue<T>) expressionLanguage.evaluate(expression, dataType, bindings.build());
  }

  @Override
  public Object resolveProperty(String name) {
    Object value = properties.get(name);
    return value != null ? value : getGlobalEvaluationContext().map(global -> global.resolveProperty(name)).orElse(null);
  }

  @Override
  public void defineProperty(String name, Object rawValue) {
    // Unlike define, no sentinel is used here: a null rawValue makes the concurrent map throw
    // NullPointerException.
    properties.put(name, rawValue);
  }

  @Override
  public void define(String name, Object rawValue) {
    variables.put(name, rawValue == null ? NULL : rawValue);
  }

  @Override
  public ResolverDeclaration<?> resolveDeclaration(String name) {
    ResolverDeclaration<?> declaration = declarations.get(name);
    return declaration != null ? declaration
        : getGlobalEvaluationContext().map(global -> global.resolveDeclaration(name)).orElse(null);
  }

  @Override
  public void declare(ResolverDeclaration<?> declaration) {
    // A later declaration with the same name replaces the earlier one.
    declarations.put(declaration.getName(), declaration);
  }

  @Override
  public Map<String, Object> getVariables() {
    Map<String, Object> all = new java.util.HashMap<>();
    getGlobalEvaluationContext().ifPresent(global -> all.putAll(global.getVariables()));
    // Local entries are put after the global ones, so a local name overrides a global one; the
    // returned copy is read-only.
    variables.forEach((name, value) -> all.put(name, value == NULL ? null : value));
    return Collections.unmodifiableMap(all);
  }

  @Override
  public Optional<EvaluationContext> getGlobalEvaluationContext() {
    return Optional.ofNullable(globalEvaluationContext);
  }
}
