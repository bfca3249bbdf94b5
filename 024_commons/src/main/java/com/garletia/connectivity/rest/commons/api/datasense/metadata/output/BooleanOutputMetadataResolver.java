package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

/**
 * The {@link com.garletia.connectivity.rest.commons.api.datasense.resolver.output.BooleanOutputMetadataResolver} under this package's name.
 */
public abstract class BooleanOutputMetadataResolver extends com.garletia.connectivity.rest.commons.api.datasense.resolver.output.BooleanOutputMetadataResolver {
}
