package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

/**
 * The {@link com.garletia.connectivity.rest.commons.api.datasense.resolver.output.TimeOnlyOutputMetadataResolver} under this package's name.
 */
public abstract class TimeOnlyOutputMetadataResolver extends com.garletia.connectivity.rest.commons.api.datasense.resolver.output.TimeOnlyOutputMetadataResolver {
}
