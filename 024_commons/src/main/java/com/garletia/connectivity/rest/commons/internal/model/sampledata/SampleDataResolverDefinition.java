/*
 * Makes a resolver definition evaluable by handing the context it receives straight to its data
 * expression, so when reached through a ResolverReference the expression sees the bound parameters
 * and every outer variable.
 */
package com.garletia.connectivity.rest.commons.internal.model.sampledata;

import com.garletia.connectivity.rest.commons.internal.model.common.Evaluable;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.DataExpression;
import com.garletia.connectivity.rest.commons.internal.model.resolvers.ResolverDefinition;

/**
 * A sample data resolver: the sample is what its data expression gives.
 */
public class SampleDataResolverDefinition extends ResolverDefinition implements Evaluable {

  private final DataExpression dataExpression;

  public SampleDataResolverDefinition(DataExpression dataExpression) {
    this.dataExpression = dataExpression;
  }

  @Override
  public Object evaluate(EvaluationContext evaluationContext) {
    // Nothing is cached: each evaluation runs the data expression again.
    return dataExpression.evaluate(evaluationContext);
  }
}
