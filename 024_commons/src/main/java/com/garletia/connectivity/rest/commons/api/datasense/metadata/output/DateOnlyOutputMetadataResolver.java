package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

/**
 * The {@link com.garletia.connectivity.rest.commons.api.datasense.resolver.output.DateOnlyOutputMetadataResolver} under this package's name.
 */
public abstract class DateOnlyOutputMetadataResolver extends com.garletia.connectivity.rest.commons.api.datasense.resolver.output.DateOnlyOutputMetadataResolver {
}
