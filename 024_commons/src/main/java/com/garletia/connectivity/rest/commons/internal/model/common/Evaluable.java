package com.garletia.connectivity.rest.commons.internal.model.common;

/**
 * Something that gives a value in an {@link EvaluationContext}.
 */
public interface Evaluable {

  Object evaluate(EvaluationContext evaluationContext);
}
