/*
 * Converts a list of parameter elements from the descriptor into ParameterDescriptor objects,
 * keeping the input order and size. Each element supplies a friendly name, the API contract
 * parameter name as the external name, a core description and an ignore flag. It also supplies a
 * value-resolver reference, parsed by a shared DescriptorValueResolverReferenceParser, and its
 * source location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseApiContractParamName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseCoreDescription;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseFriendlyName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorParserUtils.parseIgnore;

import amf.client.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterDescriptor;

import java.util.List;
import java.util.stream.Collectors;

public class DescriptorParameterParser
{

    private static final DescriptorValueResolverReferenceParser valueResolverReferenceParser = new DescriptorValueResolverReferenceParser();

    public List<ParameterDescriptor> parseParameters(List<DialectDomainElement> parameterElements)
    {
        // An empty input list gives an empty result; every element is mapped and none is filtered
        // out, so ignored parameters are still returned with their flag set.
        return parameterElements.stream().map(this::parseParameter).collect(Collectors.toList());
    }

    private ParameterDescriptor parseParameter(DialectDomainElement parameterElement)
    {
        // Argument order matters: friendly name first, then external name, description, ignored
        // flag, resolver reference and location.
        return new ParameterDescriptor(parseFriendlyName(parameterElement), getExternalName(parameterElement), getDescription(parameterElement),
                                       getIgnored(parameterElement), valueResolverReferenceParser.parseValueResolverReference(parameterElement),
                                       parseElementLocation(parameterElement));
    }

    private boolean getIgnored(DialectDomainElement parameterElement)
    {
        return parseIgnore(parameterElement);
    }

    private String getExternalName(DialectDomainElement parameterElement)
    {
        return parseApiContractParamName(parameterElement);
    }

    private String getDescription(DialectDomainElement parameterElement)
    {
        return parseCoreDescription(parameterElement);
    }
}
