package com.garletia.connectivity.rest.commons.internal.model.builder.valueprovider;

/**
 * Declares a value provider resolver of a generated connector.
 */
public abstract class ValueProviderResolverDeclarationBuilder {
}
