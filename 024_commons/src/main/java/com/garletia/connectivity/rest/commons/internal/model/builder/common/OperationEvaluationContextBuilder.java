package com.garletia.connectivity.rest.commons.internal.model.builder.common;

import java.util.HashMap;
import java.util.Map;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.common.SimpleEvaluationContext;
import com.garletia.connectivity.rest.commons.internal.util.ResolverUtil;

/**
 * Builds the evaluation context of an operation's resolvers: its parameters, bound as {@code parameters}.
 */
public class OperationEvaluationContextBuilder extends EvaluationContextBuilder {

  private final Map<String, Object> parameters = new HashMap<>();

  public OperationEvaluationContextBuilder(EvaluationContext globalEvaluationContext) {
    super(globalEvaluationContext);
  }

  public OperationEvaluationContextBuilder parameter(String name, Object value) {
    setKeyValue(name, value, parameters);
    return this;
  }

  @Override
  public EvaluationContext build() {
    EvaluationContext evaluationContext = new SimpleEvaluationContext(buildGlobalEvaluationContext().orElse(null));
    evaluationContext.define(DWBindings.PARAMETERS.getBinding(), parameters);
    ResolverUtil.addGlobalDefinitionsToEvaluationContext(evaluationContext);
    return evaluationContext;
  }
}
