/*
 * Turns a list of auxiliary parameter elements into AuxiliarParameterDescriptor objects, one per
 * element and in list order. Each element's name, labels, type, schema, media type, flags and
 * resolver settings are read through the shared DescriptorParserUtils readers. Its nested body
 * schema entries go to a DescriptorBodyFieldParser, so each parameter carries its own list of body
 * fields.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseCoreDescription;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseCoreName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseDisplayName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseInputTypeSchema;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMediaType;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMuleAlias;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMuleContent;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMuleMetadataKeyId;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMuleTypeResolver;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseParameterType;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseRequired;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseValueProvider;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterDescriptor;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds the auxiliary parameters of an operation adapter, in the order given.
 */
public class DescriptorAuxiliarParametersParser {

  /**
   * Property IRI in the rest-sdk vocabulary whose values are the field elements of a parameter's
   * body schema.
   */
  private static final String REST_SDK_BODY_SCHEMA = "http://a.ml/vocabularies/rest-sdk#bodySchema";

  /**
   * Built once with this parser and reused for every parameter; it maps field elements to
   * FieldDescriptor objects.
   */
  private final DescriptorBodyFieldParser fieldParser = new DescriptorBodyFieldParser();

  /**
   * Maps without filtering, so the result has as many entries as the input, in the same order; an
   * empty input gives an empty list.
   */
  public List<AuxiliarParameterDescriptor> parseParameters(List<DialectDomainElement> parameterElements) {
    return parameterElements.stream().map(this::parseParameter).collect(Collectors.toList());
  }

  private AuxiliarParameterDescriptor parseParameter(DialectDomainElement element) {
    // Arguments must follow the AuxiliarParameterDescriptor constructor order exactly. Most come
    // from static readers on the element itself, while the body fields come from the nested
    // parser. The objects under bodySchema are copied into a new ArrayList before they are handed
    // to parseField.
    return new AuxiliarParameterDescriptor(parseCoreName(element), parseDisplayName(element), parseCoreDescription(element),
                                           parseParameterType(element), parseInputTypeSchema(element), parseMediaType(element),
                                           parseRequired(element), parseMuleAlias(element), parseValueProvider(element),
                                           parseMuleMetadataKeyId(element), parseMuleTypeResolver(element),
                                           parseMuleContent(element),
                                           fieldParser.parseField(new ArrayList<>(element.getObjectByProperty(REST_SDK_BODY_SCHEMA))),
                                           parseElementLocation(element));
  }
}
