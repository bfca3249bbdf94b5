package com.garletia.connectivity.rest.commons.internal.model.builder.dataexpressions;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import com.garletia.connectivity.rest.commons.internal.model.common.EvaluationContext;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.DataExpression;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.SequenceCompositeDataExpression;

import org.mule.runtime.api.metadata.DataType;

/**
 * Builds a {@link SequenceCompositeDataExpression} step by step; a step is a given data expression or a script
 * evaluated against the variables the previous steps left.
 */
public class SequenceCompositeDataExpressionBuilder {

  private final List<SequenceCompositeDataExpression.Step> steps = new ArrayList<>();

  public SequenceCompositeDataExpressionBuilder step(Consumer<StepBuilder> stepConfigurer) {
    StepBuilder stepBuilder = new StepBuilder();
    stepConfigurer.accept(stepBuilder);
    steps.add(new SequenceCompositeDataExpression.Step(stepBuilder.name, stepBuilder.dataExpression));
    return this;
  }

  public SequenceCompositeDataExpression build() {
    return new SequenceCompositeDataExpression(steps);
  }

  /**
   * One step: an optional name and its data expression.
   */
  public static class StepBuilder {

    private String name;
    private DataExpression dataExpression;

    public StepBuilder name(String name) {
      this.name = name;
      return this;
    }

    public StepBuilder withDataExpression(DataExpression dataExpression) {
      this.dataExpression = dataExpression;
      return this;
    }

    public StepBuilder dataExpression(Consumer<DataExpressionBuilder> dataExpressionConfigurer) {
      DataExpressionBuilder builder = new DataExpressionBuilder();
      dataExpressionConfigurer.accept(builder);
      this.dataExpression = builder.dataExpression;
      return this;
    }
  }

  /**
   * A data expression given as a script.
   */
  public static class DataExpressionBuilder {

    private DataExpression dataExpression;

    public DataExpressionBuilder script(Consumer<ScriptBuilder> scriptConfigurer) {
      ScriptBuilder builder = new ScriptBuilder();
      scriptConfigurer.accept(builder);
      String expression = builder.expression;
      this.dataExpression = context -> evaluateScript(expression, context);
      return this;
    }
  }

  /**
   * The expression of a script.
   */
  public static class ScriptBuilder {

    private String expression;

    public ScriptBuilder scriptExpression(Consumer<ScriptBuilder> expressionConfigurer) {
      expressionConfigurer.accept(this);
      return this;
    }

    public ScriptBuilder expression(String expression) {
      this.expression = expression;
      return this;
    }
  }

  /**
   * A script step yields its result as JSON text, which the next step sees as {@code payload}.
   */
  private static Object evaluateScript(String expression, EvaluationContext context) {
    return context.resolve(expression, DataType.JSON_STRING);
  }
}
