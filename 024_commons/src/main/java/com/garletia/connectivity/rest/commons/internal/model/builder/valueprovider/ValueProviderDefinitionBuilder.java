/*
 * Collects a value provider definition and hands it out through get. httpRequest or script sets
 * the data expression, and the later call wins. Three setters keep the text of the expressions
 * that pick the items out of the data and read each item's value and name. None of these values is
 * checked; unset fields reach the definition as null.
 */
package com.garletia.connectivity.rest.commons.internal.model.builder.valueprovider;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.garletia.connectivity.rest.commons.internal.model.builder.common.ExpressionBuilder;
import com.garletia.connectivity.rest.commons.internal.model.builder.common.HttpRequestDataExpressionBuilder;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.DataExpression;
import com.garletia.connectivity.rest.commons.internal.model.valueprovider.ValueProviderResolverDefinition;

/**
 * A value provider's definition: the request or script that gives the data, and the expressions that take the
 * items out of it and read each item's value and display name.
 */
public class ValueProviderDefinitionBuilder implements Supplier<ValueProviderResolverDefinition> {

  private DataExpression dataExpression;
  private String itemExtractionExpression;
  private String itemValueExpression;
  private String itemNameExpression;

  public ValueProviderDefinitionBuilder httpRequest(Consumer<HttpRequestDataExpressionBuilder> requestConfigurer) {
    dataExpression = HttpRequestDataExpressionBuilder.build(requestConfigurer);
    return this;
  }

  /**
   * Uses the same script form as sample data: the script text is resolved against the context as
   * JSON text.
   */
  public ValueProviderDefinitionBuilder script(Consumer<ExpressionBuilder> scriptConfigurer) {
    dataExpression = ExpressionBuilder.script(scriptConfigurer);
    return this;
  }

  public ValueProviderDefinitionBuilder itemExtractionExpression(String itemExtractionExpression) {
    this.itemExtractionExpression = itemExtractionExpression;
    return this;
  }

  public ValueProviderDefinitionBuilder itemValueExpression(String itemValueExpression) {
    this.itemValueExpression = itemValueExpression;
    return this;
  }

  public ValueProviderDefinitionBuilder itemNameExpression(String itemNameExpression) {
    this.itemNameExpression = itemNameExpression;
    return this;
  }

  /**
   * Each call builds a new definition from the current fields, so the builder can be read again
   * after further setter calls.
   */
  @Override
  public ValueProviderResolverDefinition get() {
    return new ValueProviderResolverDefinition(dataExpression, itemExtractionExpression, itemNameExpression,
                                               itemValueExpression);
  }
}
