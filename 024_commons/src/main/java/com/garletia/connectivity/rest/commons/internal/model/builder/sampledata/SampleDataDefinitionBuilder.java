/*
 * Supplies a sample data resolver definition. result or script sets the source data expression,
 * and a later call replaces the earlier one. transform optionally adds a script to apply to the
 * source. get wraps the two into a two-step sequence when a transformation exists, and otherwise
 * uses the source alone.
 */
package com.garletia.connectivity.rest.commons.internal.model.builder.sampledata;

import java.util.function.Consumer;
import java.util.function.Supplier;

import com.garletia.connectivity.rest.commons.internal.model.builder.common.ExpressionBuilder;
import com.garletia.connectivity.rest.commons.internal.model.builder.common.HttpRequestDataExpressionBuilder;
import com.garletia.connectivity.rest.commons.internal.model.builder.dataexpressions.SequenceCompositeDataExpressionBuilder;
import com.garletia.connectivity.rest.commons.internal.model.dataexpressions.DataExpression;
import com.garletia.connectivity.rest.commons.internal.model.sampledata.SampleDataResolverDefinition;

/**
 * A sample data definition: the request or script that gives the data, and the script that shapes it, when
 * there is one.
 */
public class SampleDataDefinitionBuilder implements Supplier<SampleDataResolverDefinition> {

  private DataExpression dataExpression;
  private DataExpression transformation;

  public SampleDataDefinitionBuilder result(Consumer<HttpRequestDataExpressionBuilder> requestConfigurer) {
    dataExpression = HttpRequestDataExpressionBuilder.build(requestConfigurer);
    return this;
  }

  public SampleDataDefinitionBuilder script(Consumer<ExpressionBuilder> scriptConfigurer) {
    dataExpression = ExpressionBuilder.script(scriptConfigurer);
    return this;
  }

  public SampleDataDefinitionBuilder transform(Consumer<ExpressionBuilder> scriptConfigurer) {
    transformation = ExpressionBuilder.script(scriptConfigurer);
    return this;
  }

  @Override
  public SampleDataResolverDefinition get() {
    // Without transform, the source expression is used as is, with no sequence around it; if
    // neither result nor script was called, it is null.
    if (transformation == null) {
      return new SampleDataResolverDefinition(dataExpression);
    }
    // The order is fixed: the source is the first step and the transformation the second, and
    // neither step is named.
    return new SampleDataResolverDefinition(new SequenceCompositeDataExpressionBuilder()
        .step(step -> step.withDataExpression(dataExpression))
        .step(step -> step.withDataExpression(transformation))
        .build());
  }
}
