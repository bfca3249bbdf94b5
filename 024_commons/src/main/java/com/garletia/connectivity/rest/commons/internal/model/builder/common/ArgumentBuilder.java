/*
 * Builds one Argument: build runs the configurer on a fresh builder, then pairs the given name
 * with the expression that the configurer set through value.
 */
package com.garletia.connectivity.rest.commons.internal.model.builder.common;

import java.util.function.Consumer;

import com.garletia.connectivity.rest.commons.internal.model.common.Expression;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.HttpRequestDataExpressionBinding.Argument;

/**
 * A named argument whose value is an expression.
 */
public class ArgumentBuilder {

  private Expression value;

  public ArgumentBuilder value(Consumer<ExpressionBuilder> valueConfigurer) {
    this.value = ExpressionBuilder.expression(valueConfigurer);
    return this;
  }

  public static Argument build(String name, Consumer<ArgumentBuilder> argumentConfigurer) {
    ArgumentBuilder builder = new ArgumentBuilder();
    argumentConfigurer.accept(builder);
    // If the configurer never calls value, the argument is built with a null expression.
    return new Argument(name, builder.value);
  }
}
