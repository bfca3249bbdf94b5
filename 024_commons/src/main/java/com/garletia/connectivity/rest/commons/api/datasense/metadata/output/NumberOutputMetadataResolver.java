package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

/**
 * The {@link com.garletia.connectivity.rest.commons.api.datasense.resolver.output.NumberOutputMetadataResolver} under this package's name.
 */
public abstract class NumberOutputMetadataResolver extends com.garletia.connectivity.rest.commons.api.datasense.resolver.output.NumberOutputMetadataResolver {
}
