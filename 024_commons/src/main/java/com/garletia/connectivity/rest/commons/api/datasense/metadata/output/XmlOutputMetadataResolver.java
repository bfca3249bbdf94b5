package com.garletia.connectivity.rest.commons.api.datasense.metadata.output;

/**
 * The {@link com.garletia.connectivity.rest.commons.api.datasense.resolver.output.XmlOutputMetadataResolver} under this package's name.
 */
public abstract class XmlOutputMetadataResolver extends com.garletia.connectivity.rest.commons.api.datasense.resolver.output.XmlOutputMetadataResolver {
}
