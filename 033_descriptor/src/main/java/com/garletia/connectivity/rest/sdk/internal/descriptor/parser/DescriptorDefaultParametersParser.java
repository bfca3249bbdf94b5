/*
 * Builds the default-parameter descriptors for basic, digest and bearer security from one
 * descriptor node, and leaves each value lookup to a DescriptorSecurityParametersParser. Each
 * method pairs the node's source location with the values its scheme needs.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BasicSecurityDefaultParametersDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BearerSecurityDefaultParametersDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.DigestSecurityDefaultParametersDescriptor;

public class DescriptorDefaultParametersParser {

    /**
     * This is an instance field, unlike the static parser fields in the sibling parsers, so each
     * DescriptorDefaultParametersParser owns its own security parameters parser.
     */
    private final DescriptorSecurityParametersParser descriptorSecurityParametersParser = new DescriptorSecurityParametersParser();

    public BasicSecurityDefaultParametersDescriptor parseBasicDefaultParameters(DialectDomainElement domainElement) {
        // The location goes first, then the username, then the password, following the
        // constructor's parameter order.
        return new BasicSecurityDefaultParametersDescriptor(
                parseElementLocation(domainElement),
                descriptorSecurityParametersParser.parseSecurityDefaultParameterUsername(domainElement),
                descriptorSecurityParametersParser.parseSecurityDefaultParameterPassword(domainElement)
        );
    }

    public DigestSecurityDefaultParametersDescriptor parseDigestDefaultParameters(DialectDomainElement domainElement) {
        // Reads exactly the same username and password properties as the basic variant; only the
        // type of the resulting descriptor differs.
        return new DigestSecurityDefaultParametersDescriptor(
                parseElementLocation(domainElement),
                descriptorSecurityParametersParser.parseSecurityDefaultParameterUsername(domainElement),
                descriptorSecurityParametersParser.parseSecurityDefaultParameterPassword(domainElement)
        );
    }

    public BearerSecurityDefaultParametersDescriptor parseBearerDefaultParameter(DialectDomainElement domainElement) {
        // Bearer defaults carry only a token, so no username or password lookup is made.
        return new BearerSecurityDefaultParametersDescriptor(
                parseElementLocation(domainElement),
                descriptorSecurityParametersParser.parseSecurityDefaultParameterToken(domainElement)
        );
    }

}
