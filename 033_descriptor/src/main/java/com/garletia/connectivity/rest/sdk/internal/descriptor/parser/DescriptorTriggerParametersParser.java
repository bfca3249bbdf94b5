/*
 * Turns a list of trigger parameter elements from the dialect graph into
 * TriggerParameterDescriptor objects. parseParameters walks the list and delegates each element to
 * parseParameter. parseParameter pulls every field from the same element through the static
 * DescriptorParserUtils helpers. No state is kept between calls, so one instance can parse any
 * number of lists.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseApiContractParamName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseCoreDescription;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseDisplayName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMediaType;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMuleAlias;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMuleContent;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMuleMetadataKeyId;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMuleTypeResolver;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseParameterType;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseRequired;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseTypeSchema;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseValueProvider;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TriggerParameterDescriptor;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class DescriptorTriggerParametersParser {

  /**
   * Keeps input order and keeps duplicates, so the result has exactly one descriptor per input
   * element, at the same index.
   */
  public List<TriggerParameterDescriptor> parseParameters(List<DialectDomainElement> triggerParameterDescriptors) {
    // An absent list is treated as no parameters, and an empty list is returned so callers can
    // iterate without a null check.
    if (triggerParameterDescriptors == null) {
      return Collections.emptyList();
    }
    // A fresh mutable list per call, so results of separate calls never share storage.
    List<TriggerParameterDescriptor> result = new ArrayList<>();
    for (DialectDomainElement parameterDescriptor : triggerParameterDescriptors) {
      result.add(parseParameter(parameterDescriptor));
    }
    return result;
  }

  /**
   * Thirteen values are read from the one element: name, display name, description, parameter
   * type, alias, type schema, media type, required flag, metadata key id, type resolver, content
   * flag, value provider and source location. Because the constructor takes them by position, the
   * argument order must match the constructor's parameter order exactly. Swapping two same-typed
   * arguments would still compile but would put each value into the wrong field.
   */
  private TriggerParameterDescriptor parseParameter(DialectDomainElement parameterDescriptor) {

    return new TriggerParameterDescriptor(parseApiContractParamName(parameterDescriptor),
                                          parseDisplayName(parameterDescriptor),
                                          parseCoreDescription(parameterDescriptor),
                                          parseParameterType(parameterDescriptor),
                                          parseMuleAlias(parameterDescriptor),
                                          parseTypeSchema(parameterDescriptor),
                                          parseMediaType(parameterDescriptor),
                                          parseRequired(parameterDescriptor),
                                          parseMuleMetadataKeyId(parameterDescriptor),
                                          parseMuleTypeResolver(parameterDescriptor),
                                          parseMuleContent(parameterDescriptor),
                                          parseValueProvider(parameterDescriptor),
                                          parseElementLocation(parameterDescriptor));
  }

}
