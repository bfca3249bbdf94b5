package com.garletia.connectivity.rest.commons.internal.model.builder.sampledata;

/**
 * Describes, in a generated connector, how a sample data resolver gets its data.
 */
public abstract class SampleDataResolverExpressionBuilder {
}
