/*
 * Turns a body node of the descriptor graph into a BodyDescriptor that holds the node's identifier
 * string, its field descriptors and its source location. The fields come from the node's
 * body-schema objects, which are handed to one shared DescriptorBodyFieldParser.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleStringProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BodyDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.FieldDescriptor;

import java.util.ArrayList;
import java.util.List;

public class DescriptorBodyParser {

    /**
     * Static, so every instance of this parser shares one field parser.
     */
    private final static DescriptorBodyFieldParser descriptorBodyFieldParser = new DescriptorBodyFieldParser();

    private final static String REST_SDK_BODY_IDENTIFIER = "http://a.ml/vocabularies/rest-sdk#bodyIdentifierExtension";
    private final static String REST_SDK_BODY_SCHEMA = "http://a.ml/vocabularies/rest-sdk#bodySchema";

    public BodyDescriptor parseBody(DialectDomainElement bodyElement) {
        // A missing body yields null rather than an empty descriptor, so callers must check the
        // result.
        if (bodyElement == null)
            return null;

        return new BodyDescriptor(
                getBodyIdentifier(bodyElement),
                getBodyFields(bodyElement),
                parseElementLocation(bodyElement)
        );
    }

    private List<FieldDescriptor> getBodyFields(DialectDomainElement bodyElement) {
        // The objects under the body-schema property are copied into a new ArrayList before they
        // are passed on.
        ArrayList<DialectDomainElement> domainElements = new ArrayList<>(bodyElement.getObjectByProperty(REST_SDK_BODY_SCHEMA));
        return descriptorBodyFieldParser.parseField(domainElements);
    }

    private String getBodyIdentifier(DialectDomainElement parameterElement) {
        return parseSingleStringProperty(parameterElement, REST_SDK_BODY_IDENTIFIER);
    }
}
