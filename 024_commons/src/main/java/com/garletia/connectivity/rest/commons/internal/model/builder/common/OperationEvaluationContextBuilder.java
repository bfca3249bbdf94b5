package com.garletia.connectivity.rest.commons.internal.model.builder.common;

import java.util.HashMap;
import java.util.Map;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.common.SimpleEvaluationContext;
import com.garletia.connectivity.rest.commons.internal.util.DwUtils;
import com.garletia.connectivity.rest.commons.internal.util.ResolverUtil;

/**
 * Builds the evaluation context of an operation's resolvers: its parameters, bound as {@code parameters}, its URI
 * parameters, query parameters and headers, bound as {@code uriParameters}, {@code queryParameters} and
 * {@code headers} (and as {@code request.query}, {@code request.path} and {@code request.header}), and the parts of its body that resolvers read, under {@code payload}.
 */
public class OperationEvaluationContextBuilder extends EvaluationContextBuilder {

  private final Map<String, Object> parameters = new HashMap<>();
  private final Map<String, Object> uriParameters = new HashMap<>();
  private final Map<String, Object> queryParameters = new HashMap<>();
  private final Map<String, Object> headers = new HashMap<>();
  private final Map<String, Object> payload = new HashMap<>();

  public OperationEvaluationContextBuilder(EvaluationContext globalEvaluationContext) {
    super(globalEvaluationContext);
  }

  public OperationEvaluationContextBuilder parameter(String name, Object value) {
    setKeyValue(name, value, parameters);
    return this;
  }

  public OperationEvaluationContextBuilder uriParameter(String name, Object value) {
    setKeyValue(name, value, uriParameters);
    return this;
  }

  public OperationEvaluationContextBuilder queryParameter(String name, Object value) {
    setKeyValue(name, value, queryParameters);
    return this;
  }

  public OperationEvaluationContextBuilder header(String name, Object value) {
    setKeyValue(name, value, headers);
    return this;
  }

  /**
   * The value that the body selector {@code path} (e.g. {@code payload.customer.id}) reads.
   */
  @SuppressWarnings("unchecked")
  public OperationEvaluationContextBuilder body(String path, Object value) {
    String[] keys = DwUtils.getCleanExpression(path).replaceFirst("^payload\\.?", "").split("\\.");
    Map<String, Object> map = payload;
    for (int i = 0; i < keys.length - 1; i++) {
      map = (Map<String, Object>) map.computeIfAbsent(keys[i], key -> new HashMap<String, Object>());
    }
    setKeyValue(keys[keys.length - 1], value, map);
    return this;
  }

  @Override
  public EvaluationContext build() {
    EvaluationContext evaluationContext = new SimpleEvaluationContext(buildGlobalEvaluationContext().orElse(null));
    evaluationContext.define(DWBindings.PARAMETERS.getBinding(), parameters);
    evaluationContext.define("uriParameters", uriParameters);
    evaluationContext.define("queryParameters", queryParameters);
    evaluationContext.define("headers", headers);
    evaluationContext.define(DWBindings.REQUEST.getBinding(), Map.of(DWBindings.QUERY.getBinding(), queryParameters,
        DWBindings.PATH.getBinding(), uriParameters, DWBindings.HEADER.getBinding(), headers));
    if (!payload.isEmpty()) {
      evaluationContext.define(DWBindings.PAYLOAD.getBinding(), payload);
    }
    ResolverUtil.addGlobalDefinitionsToEvaluationContext(evaluationContext);
    return evaluationContext;
  }
}
