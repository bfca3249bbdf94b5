/*
 * Maps body field elements one to one into FieldDescriptor objects, each holding the field's
 * parameter name, value provider, override resolver and source location.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseApiContractParamName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseOverrideResolver;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseValueProvider;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.FieldDescriptor;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds one FieldDescriptor per body field element, in the order given.
 */
public class DescriptorBodyFieldParser {

  /**
   * Order and count are kept: three field elements give three descriptors in the same order, and
   * an empty list gives an empty list. The auxiliary parameters parser calls this with the
   * bodySchema entries of each parameter.
   */
  public List<FieldDescriptor> parseField(List<DialectDomainElement> fieldElements) {
    return fieldElements.stream()
        .map(field -> new FieldDescriptor(parseApiContractParamName(field), parseValueProvider(field),
                                          parseOverrideResolver(field), parseElementLocation(field)))
        .collect(Collectors.toList());
  }
}
