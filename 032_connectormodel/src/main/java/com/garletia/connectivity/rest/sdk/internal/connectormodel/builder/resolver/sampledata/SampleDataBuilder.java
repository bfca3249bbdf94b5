package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.sampledata;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata.SampleDataDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;

/**
 * Holds the sample data of an operation or trigger until it is built: what the descriptor says of
 * it, or a definition given inline.
 */
public class SampleDataBuilder {

  private ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> descriptor;
  private SampleDataDefinitionBuilder inlineBuilder;

  public SampleDataBuilder() {}

  public SampleDataBuilder(SampleDataBuilder base) {
    this.descriptor = base.descriptor;
    this.inlineBuilder = base.inlineBuilder;
  }

  public SampleDataBuilder descriptor(ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> descriptor) {
    if (descriptor != null) {
      this.descriptor = descriptor;
    }
    return this;
  }

  /** The builder of a definition given inline, made on first use. */
  public SampleDataDefinitionBuilder inline() {
    if (inlineBuilder == null) {
      inlineBuilder = new SampleDataDefinitionBuilder();
    }
    return inlineBuilder;
  }

  public ResolverExpression<SampleDataDefinition> build(ConnectorOperation operation) {
    return build(operation, null);
  }

  public ResolverExpression<SampleDataDefinition> build(Trigger trigger) {
    return build(null, trigger);
  }

  /** The descriptor's sample data wins over an inline one; null when there is none. */
  private ResolverExpression<SampleDataDefinition> build(ConnectorOperation operation, Trigger trigger) {
    if (descriptor != null) {
      return new ConnectorSampleDataBuilder().buildSampleData(descriptor, operation, trigger);
    }
    return inlineBuilder != null ? inlineBuilder.build() : null;
  }
}
