package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

/**
 * The {@link com.garletia.connectivity.rest.commons.api.datasense.resolver.output.StringOutputMetadataResolver} under this package's name.
 */
public abstract class StringOutputMetadataResolver extends com.garletia.connectivity.rest.commons.api.datasense.resolver.output.StringOutputMetadataResolver {
}
