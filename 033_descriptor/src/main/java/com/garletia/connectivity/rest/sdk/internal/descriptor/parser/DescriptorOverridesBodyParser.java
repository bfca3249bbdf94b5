package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseOverrideResolver;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.FieldDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OverridesBodyDescriptor;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds an overrides body from its resolver and its field schema.
 */
public class DescriptorOverridesBodyParser {

  private static final DescriptorBodyFieldParser descriptorBodyFieldParser = new DescriptorBodyFieldParser();
  private static final String REST_SDK_BODY_SCHEMA = "http://a.ml/vocabularies/rest-sdk#bodySchema";

  /**
   * Receives {@link DialectDomainElement} which is a parsed descriptor aml instance that represents an OverridesBody and builds it
   * from it
   *
   * @param bodyElement body parsed aml {@link DialectDomainElement}
   * @return {@link OverridesBodyDescriptor} parsed from the aml
   */
  public OverridesBodyDescriptor parseBody(DialectDomainElement bodyElement) {
    // Null in gives null out, so an absent body property needs no check by the caller.
    if (bodyElement == null) {
      return null;
    }

    // The resolver is read through the shared utility, while body fields are read from the
    // bodySchema term.
    return new OverridesBodyDescriptor(parseOverrideResolver(bodyElement), getBodyFields(bodyElement), parseElementLocation(bodyElement));
  }

  private List<FieldDescriptor> getBodyFields(DialectDomainElement bodyElement) {
    // The property values are copied into a new list first, so the field parser works on its own
    // list and not on the one the AML element returned.
    ArrayList<DialectDomainElement> domainElements = new ArrayList<>(bodyElement.getObjectByProperty(REST_SDK_BODY_SCHEMA));
    return descriptorBodyFieldParser.parseField(domainElements);
  }

}
