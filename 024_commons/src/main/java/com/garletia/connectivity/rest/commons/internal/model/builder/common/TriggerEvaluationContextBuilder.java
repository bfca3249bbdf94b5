/*
 * Builds the evaluation context used by a trigger. Values passed to parameter() collect in one
 * map. build() creates a SimpleEvaluationContext on top of the global context, or with no parent
 * when there is none, binds that map and a null watermark, and then adds the global definitions.
 */
package com.garletia.connectivity.rest.commons.internal.model.builder.common;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.common.SimpleEvaluationContext;
import com.garletia.connectivity.rest.commons.internal.util.ResolverUtil;

import java.util.HashMap;
import java.util.Map;

public class TriggerEvaluationContextBuilder extends EvaluationContextBuilder {

  private static final String KEY_PARAMETERS = DWBindings.PARAMETERS.getBinding();
  private static final String KEY_WATERMARK = DWBindings.WATERMARK.getBinding();

  /**
   * Collects entries across repeated parameter() calls; build() defines this same map under the
   * parameters binding.
   */
  private final Map<String, Object> parameters = new HashMap<>();

  public TriggerEvaluationContextBuilder(EvaluationContext globalEvaluationContext) {
    super(globalEvaluationContext);
  }

  /**
   * Defines a new parameter to be added
   *
   * @param name  name of the parameter to add
   * @param value value of the parameter to add
   * @return the current builder instance
   */
  public TriggerEvaluationContextBuilder parameter(String name, Object value) {
    setKeyValue(name, value, parameters);
    return this;
  }

  @Override
  public EvaluationContext build() {
    EvaluationContext evaluationContext = new SimpleEvaluationContext(buildGlobalEvaluationContext().orElse(null));
    evaluationContext.define(KEY_PARAMETERS, parameters);
    // The watermark binding is defined with a null value, so the key exists in every context this
    // builder produces.
    evaluationContext.define(KEY_WATERMARK, null);
    // Global definitions are added after the parameters and watermark bindings have been defined.
    ResolverUtil.addGlobalDefinitionsToEvaluationContext(evaluationContext);
    return evaluationContext;
  }
}
