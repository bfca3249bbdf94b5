package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

/**
 * The {@link com.garletia.connectivity.rest.commons.api.datasense.resolver.output.IntegerOutputMetadataResolver} under this package's name.
 */
public abstract class IntegerOutputMetadataResolver extends com.garletia.connectivity.rest.commons.api.datasense.resolver.output.IntegerOutputMetadataResolver {
}
