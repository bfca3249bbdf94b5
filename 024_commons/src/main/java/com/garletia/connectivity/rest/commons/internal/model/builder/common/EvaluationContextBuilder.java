/*
 * Base for builders of evaluation contexts: each subclass collects its own values and, in build,
 * layers them over the global context given at construction, which buildGlobalEvaluationContext
 * offers as an Optional.
 */
package com.garletia.connectivity.rest.commons.internal.model.builder.common;

import java.util.Map;
import java.util.Optional;

import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;

/**
 * Builds an {@link EvaluationContext} on top of a global one.
 */
public abstract class EvaluationContextBuilder {

  private final EvaluationContext globalEvaluationContext;

  protected EvaluationContextBuilder(EvaluationContext globalEvaluationContext) {
    this.globalEvaluationContext = globalEvaluationContext;
  }

  /**
   * A later put under the same name replaces the earlier value.
   */
  protected void setKeyValue(String name, Object value, Map<String, Object> values) {
    values.put(name, value);
  }

  protected Optional<EvaluationContext> buildGlobalEvaluationContext() {
    return Optional.ofNullable(globalEvaluationContext);
  }

  public abstract EvaluationContext build();
}
