/*
 * Creates evaluation context builders that all take the same parent context as their global one:
 * an empty builder, one for operations and one for triggers.
 */
package com.garletia.connectivity.rest.commons.internal.model.builder.common;

import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.common.SimpleEvaluationContext;
import com.garletia.connectivity.rest.commons.internal.util.ResolverUtil;

/**
 * Hands out context builders that share one parent context.
 */
public class EvaluationContextBuilderFactory {

  private final EvaluationContext parentEvaluationContext;

  public EvaluationContextBuilderFactory(EvaluationContext parentEvaluationContext) {
    this.parentEvaluationContext = parentEvaluationContext;
  }

  /**
   * A builder of a context with nothing of its own beyond the global definitions.
   */
  public EvaluationContextBuilder emptyContextBuilder() {
    return new EvaluationContextBuilder(parentEvaluationContext) {

      @Override
      public EvaluationContext build() {
        // With a null parent the Optional is empty and the context is made without a parent;
        // nothing else is defined in it before the global definitions are added.
        EvaluationContext evaluationContext = new SimpleEvaluationContext(buildGlobalEvaluationContext().orElse(null));
        ResolverUtil.addGlobalDefinitionsToEvaluationContext(evaluationContext);
        return evaluationContext;
      }
    };
  }

  /**
   * Each call returns a new builder, so values set for one operation do not leak into another.
   */
  public OperationEvaluationContextBuilder operationContextBuilder() {
    return new OperationEvaluationContextBuilder(parentEvaluationContext);
  }

  public TriggerEvaluationContextBuilder triggerContextBuilder() {
    return new TriggerEvaluationContextBuilder(parentEvaluationContext);
  }
}
