package com.garletia.connectivity.rest.commons.api.datasense.metadata.output.dynamic;

/**
 * The {@link com.garletia.connectivity.rest.commons.api.datasense.resolver.output.dynamic.XmlOutputDynamicMetadataResolver} under this package's name.
 */
public abstract class XmlOutputDynamicMetadataResolver extends com.garletia.connectivity.rest.commons.api.datasense.resolver.output.dynamic.XmlOutputDynamicMetadataResolver {
}
