package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

/**
 * The {@link com.garletia.connectivity.rest.commons.api.datasense.resolver.output.FileOutputMetadataResolver} under this package's name.
 */
public abstract class FileOutputMetadataResolver extends com.garletia.connectivity.rest.commons.api.datasense.resolver.output.FileOutputMetadataResolver {
}
