package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

/**
 * The {@link com.garletia.connectivity.rest.commons.api.datasense.resolver.output.DateTimeOutputMetadataResolver} under this package's name.
 */
public abstract class DateTimeOutputMetadataResolver extends com.garletia.connectivity.rest.commons.api.datasense.resolver.output.DateTimeOutputMetadataResolver {
}
