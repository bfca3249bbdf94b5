/*
 * Reads the optional configuration child of an endpoint node and wraps its refined value, with a
 * source location, in a ConfigurationDescriptor.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseRefined;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConfigurationDescriptor;

public class DescriptorConfigurationParser {

    private static final String AML_REST_SDK_CONFIGURATION = "http://a.ml/vocabularies/rest-sdk#configuration";

    public ConfigurationDescriptor parse(DialectDomainElement endpointElement) {
        DialectDomainElement configuration = parseSingleObjectProperty(endpointElement, AML_REST_SDK_CONFIGURATION);
        // An endpoint without a configuration child yields null.
        if (configuration == null) return null;

        // The location comes from the endpoint element, not from the configuration child, so it
        // points at the enclosing endpoint.
        return new ConfigurationDescriptor(
                parseRefined(configuration),
                parseElementLocation(endpointElement)
        );
    }
}
