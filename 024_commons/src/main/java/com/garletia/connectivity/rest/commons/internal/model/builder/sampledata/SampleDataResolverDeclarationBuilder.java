package com.garletia.connectivity.rest.commons.internal.model.builder.sampledata;

/**
 * Declares a sample data resolver of a generated connector.
 */
public abstract class SampleDataResolverDeclarationBuilder {
}
