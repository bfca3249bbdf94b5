/*
 * Runs a list of steps in order against one shared evaluation context. After each step, its result
 * is bound as response and payload, and also as attributes when the result is a Result, so the
 * next step's expressions can read it. A named step additionally stores its own map of those
 * bindings under its name. After the last step, a Result is assembled from the final payload and
 * attributes variables.
 */
package com.garletia.connectivity.rest.commons.internal.model.dataexpressions;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.api.dw.HttpResponseDWBinding;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * This class models a a list of steps where each step internally can contain a {@link DataExpression}
 * This allows to chain the request executions, defining a response binding so expressions of the nth step can use the result of the nth - 1 step for evaluation.
 */
public class SequenceCompositeDataExpression implements DataExpression {

  /**
   * A copy of the constructor's list, so later changes to the caller's list do not change this
   * sequence.
   */
  private final List<Step> steps = new ArrayList<>();

  public SequenceCompositeDataExpression(List<Step> steps) {
    this.steps.addAll(steps);
  }

  @Override
  public Object evaluate(EvaluationContext evaluationContext) {
    // Order matters: each step evaluates against a context that already holds the bindings from
    // the step before it.
    for (Step step : steps) {
      Object result = step.getDataExpression().evaluate(evaluationContext);
      defineResultForNextEvaluationContext(evaluationContext, result);
      defineStepForNextEvaluationContext(evaluationContext, step, result);
    }

    return collectResultFromEvaluationContext(evaluationContext);
  }

  /**
   * Only named steps store anything here. Their response, payload and attributes go under the
   * step's name, so any later step can reach the result of an earlier named step even after
   * unnamed steps have replaced the shared payload.
   */
  private void defineStepForNextEvaluationContext(EvaluationContext evaluationContext, Step step, Object result) {
    if (step.getName().isPresent()) {
      Map<String, Object> stepResult = new HashMap<>();
      // A Result is taken to carry a TypedValue<String> output and HttpResponseAttributes; the
      // attributes are null when the Result has none.
      if (result instanceof Result) {
        Result<TypedValue<String>, HttpResponseAttributes> resultResult = (Result<TypedValue<String>, HttpResponseAttributes>) result;
        HttpResponseAttributes attributes = resultResult.getAttributes().orElse(null);
        HttpResponseDWBinding responseDWBinding = new HttpResponseDWBinding(resultResult.getOutput(), attributes);
        stepResult.put(DWBindings.RESPONSE.getBinding(), responseDWBinding);
        stepResult.put("payload", resultResult.getOutput());
        // Attributes are stored as a TypedValue that wraps the Optional itself, with the Result's
        // attributes media type or MediaType.ANY when it has none.
        stepResult.put("attributes", new TypedValue(resultResult.getAttributes(),
                                                    DataType.builder().mediaType((MediaType) resultResult.getAttributesMediaType()
                                                        .orElse(MediaType.ANY))
                                                        .build()));
      } else {
        // Any result that is not a Result is cast to TypedValue<String>, so a step returning some
        // other type fails here with a ClassCastException.
        TypedValue<String> body = (TypedValue<String>) result;
        HttpResponseDWBinding responseDWBinding = new HttpResponseDWBinding(body, null);
        stepResult.put(DWBindings.RESPONSE.getBinding(), responseDWBinding);
        stepResult.put("payload", result);
      }
      evaluationContext.define(step.getName().get(), TypedValue.of(stepResult));
    }
  }

  /**
   * Replaces the shared response and payload bindings with this step's result, and the attributes
   * binding too when the result is a Result.
   */
  private void defineResultForNextEvaluationContext(EvaluationContext evaluationContext, Object result) {
    if (result instanceof Result) {
      Result<TypedValue<String>, HttpResponseAttributes> resultResult = (Result<TypedValue<String>, HttpResponseAttributes>) result;
      HttpResponseAttributes attributes = resultResult.getAttributes().orElse(null);
      HttpResponseDWBinding responseDWBinding = new HttpResponseDWBinding(resultResult.getOutput(), attributes);
      evaluationContext.define(DWBindings.RESPONSE.getBinding(), responseDWBinding);
      evaluationContext.define("payload", resultResult.getOutput());
      evaluationContext.define("attributes", new TypedValue(resultResult.getAttributes(),
                                                            DataType.builder().mediaType((MediaType) resultResult
                                                                .getAttributesMediaType()
                                                                .orElse(MediaType.ANY))
                                                                .build()));
    } else {
      TypedValue<String> body = (TypedValue<String>) result;
      HttpResponseDWBinding responseDWBinding = new HttpResponseDWBinding(body, null);
      evaluationContext.define(DWBindings.RESPONSE.getBinding(), responseDWBinding);
      evaluationContext.define("payload", result);
    }
  }

  /**
   * Builds the returned Result from the payload and attributes variables. The attributes value is
   * the Optional stored by the step handling, which is why it is cast to Optional and unwrapped.
   * If no payload variable is found, tOutput is null and reading its media type throws a
   * NullPointerException.
   */
  private Result collectResultFromEvaluationContext(EvaluationContext evaluationContext) {
    TypedValue tOutput = getTypedValue(evaluationContext, "payload");
    TypedValue tOutputAttributes = getTypedValue(evaluationContext, "attributes");
    Result.Builder builder = Result.builder();
    if (tOutputAttributes != null) {
      ((Optional) tOutputAttributes.getValue()).ifPresent(attributes -> {
        builder.attributes(attributes);
      });
      builder.attributesMediaType(tOutputAttributes.getDataType().getMediaType());
    }
    return
        ((Result.Builder) builder.output(tOutput)
            .mediaType(tOutput.getDataType().getMediaType())).build();
  }

  /**
   * Returns null when the variable is not defined, and throws MuleRuntimeException when it is
   * defined but is not a TypedValue.
   */
  private TypedValue getTypedValue(EvaluationContext evaluationContext, String variableName) {
    Object variable = evaluationContext.getVariables().get(variableName);
    if (variable == null) {
      return null;
    }
    if (!(variable instanceof TypedValue)) {
      throw new MuleRuntimeException(I18nMessageFactory.createStaticMessage(
                                                         String.format("'%s' variable from evaluation context should be a '%s', instead it is a '%s'. This is a probably a bug.",
                                                                variableName, TypedValue.class.getName(),
                                                                variable.getClass().getName())));
    }
    return (TypedValue) variable;
  }

  /**
   * Pairs an optional name with the data expression to evaluate; the single-argument constructor
   * creates an unnamed step, which only updates the shared bindings.
   */
  public static class Step {

    private final String name;
    private final DataExpression dataExpression;

    public Step(String name, DataExpression dataExpression) {
      this.name = name;
      this.dataExpression = dataExpression;
    }

    public Step(DataExpression dataExpression) {
      this(null, dataExpression);
    }

    public Optional<String> getName() {
      return Optional.ofNullable(name);
    }

    public DataExpression getDataExpression() {
      return dataExpression;
    }
  }

}
