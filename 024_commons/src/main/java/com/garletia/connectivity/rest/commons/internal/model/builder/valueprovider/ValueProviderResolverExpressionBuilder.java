package com.garletia.connectivity.rest.commons.internal.model.builder.valueprovider;

/**
 * Describes, in a generated connector, how a value provider resolver gets its values.
 */
public abstract class ValueProviderResolverExpressionBuilder {
}
