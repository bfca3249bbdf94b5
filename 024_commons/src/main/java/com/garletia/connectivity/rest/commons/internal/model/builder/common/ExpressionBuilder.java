package com.garletia.connectivity.rest.commons.internal.model.builder.common;

import java.util.function.Consumer;

import com.garletia.connectivity.rest.commons.internal.model.common.Expression;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.DataExpression;

import org.mule.runtime.api.metadata.DataType;

/**
 * The text of an expression, or of a script, in a generated connector's resolver.
 */
public class ExpressionBuilder {

  private String expression;

  public ExpressionBuilder expression(String expression) {
    this.expression = expression;
    return this;
  }

  public ExpressionBuilder scriptExpression(Consumer<ExpressionBuilder> expressionConfigurer) {
    expressionConfigurer.accept(this);
    return this;
  }

  public static Expression expression(Consumer<ExpressionBuilder> expressionConfigurer) {
    ExpressionBuilder builder = new ExpressionBuilder();
    expressionConfigurer.accept(builder);
    return new Expression(builder.expression);
  }

  /**
   * A script step: the script evaluated against the context's variables, its result as JSON text.
   */
  public static DataExpression script(Consumer<ExpressionBuilder> scriptConfigurer) {
    String script = expression(scriptConfigurer).getValue();
    return context -> context.resolve(script, DataType.JSON_STRING);
  }
}
