/*
 * Reads DialectDomainElement nodes into descriptor objects. For the request side it turns the URI
 * parameter, query parameter, header and body-part lists into bindings, then keeps only the value
 * of the optional body binding. For the response side it keeps the whole body binding and adds the
 * result of parseMuleOutputResolver. Names, schemas, media types, ignore flags and locations come
 * from DescriptorParserUtils helpers, while expressions come from one DescriptorExpressionParser
 * held in a field and reused on every call.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseApiContractParamName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseIgnore;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMediaType;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMuleOutputResolver;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseOverrideResolver;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseTypeSchema;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarBodyBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarBodyFieldDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterRequestBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterResponseBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Builds the request and response bindings of an operation adapter. A null element gives null.
 */
public class DescriptorAuxiliarParameterBindingParser {

  /**
   * Property IRIs read from each element. The URI, query, header and body-part lists come from the
   * first four, and the body binding and its fields come from BODY_BINDING and BODY_FIELDS.
   */
  private static final String API_CONTRACT_URI_PARAMETER = "http://a.ml/vocabularies.rest.sdk/apiContract#uriParameter";
  private static final String API_CONTRACT_QUERY_PARAMETER = "http://a.ml/vocabularies.rest.sdk/apiContract#queryParameter";
  private static final String API_CONTRACT_HEADER = "http://a.ml/vocabularies.rest.sdk/apiContract#header";
  private static final String BODY_PARTS = "http://a.ml/vocabularies/rest-sdk#bodyParts";
  private static final String BODY_BINDING = "http://a.ml/vocabularies/rest-sdk#bodyBinding";
  private static final String BODY_FIELDS = "http://a.ml/vocabularies/rest-sdk#bodySchema";

  /**
   * Created with the field, so no setup call is needed. expression() uses it for every binding and
   * body.
   */
  private final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();

  /**
   * Each of the four list properties becomes a list of AuxiliarParameterBindingDescriptor in the
   * element's order. Only body.getValue() is passed on, or null when parseBodyBinding finds no
   * body binding.
   */
  public AuxiliarParameterRequestBindingsDescriptor parseParameterRequestBindings(DialectDomainElement element) {
    if (element == null) {
      return null;
    }
    AuxiliarBodyBindingDescriptor body = parseBodyBinding(element);
    return new AuxiliarParameterRequestBindingsDescriptor(parseBindings(element.getObjectByProperty(API_CONTRACT_URI_PARAMETER)),
                                                          parseBindings(element.getObjectByProperty(API_CONTRACT_QUERY_PARAMETER)),
                                                          parseBindings(element.getObjectByProperty(API_CONTRACT_HEADER)),
                                                          parseBindings(element.getObjectByProperty(BODY_PARTS)),
                                                          body == null ? null : body.getValue(),
                                                          parseElementLocation(element));
  }

  /**
   * Unlike the request side, this keeps the full AuxiliarBodyBindingDescriptor, which may be null,
   * and it reads no parameter lists.
   */
  public AuxiliarParameterResponseBindingsDescriptor parseParameterResponseBindings(DialectDomainElement element) {
    if (element == null) {
      return null;
    }
    return AuxiliarParameterResponseBindingsDescriptor.builder()
        .setBodyBinding(parseBodyBinding(element))
        .setMuleOutputResolver(parseMuleOutputResolver(element))
        .setLocation(parseElementLocation(element))
        .build();
  }

  /**
   * Maps each element, in order, to one binding with its name, schema, media type, expression,
   * ignore flag and location. An empty input gives an empty list, but the input must not be null,
   * because stream() is called on it directly.
   */
  private List<AuxiliarParameterBindingDescriptor> parseBindings(List<DialectDomainElement> elements) {
    return elements.stream()
        .map(binding -> new AuxiliarParameterBindingDescriptor(parseApiContractParamName(binding), parseTypeSchema(binding),
                                                               parseMediaType(binding), expression(binding),
                                                               parseIgnore(binding), parseElementLocation(binding)))
        .collect(Collectors.toList());
  }

  /**
   * Unwraps the parsed expression to its text, giving null when the expression parser returns
   * null. Callers therefore store a plain String.
   */
  private String expression(DialectDomainElement element) {
    WeaveExpressionDescriptor weave = expressionParser.parseWeaveExpression(element);
    return weave == null ? null : weave.getExpression();
  }

  /**
   * Returns null when parseSingleObjectProperty finds no body element. Otherwise each BODY_FIELDS
   * entry becomes an AuxiliarBodyFieldDescriptor in list order. The body itself contributes its
   * schema, media type, expression, its own override resolver and its location.
   */
  private AuxiliarBodyBindingDescriptor parseBodyBinding(DialectDomainElement element) {
    DialectDomainElement body = parseSingleObjectProperty(element, BODY_BINDING);
    if (body == null) {
      return null;
    }
    List<AuxiliarBodyFieldDescriptor> fields = body.getObjectByProperty(BODY_FIELDS).stream()
        .map(field -> new AuxiliarBodyFieldDescriptor(parseApiContractParamName(field), parseOverrideResolver(field),
                                                      parseElementLocation(field)))
        .collect(Collectors.toList());
    return new AuxiliarBodyBindingDescriptor(parseTypeSchema(body), parseMediaType(body),
                                             expression(body), fields,
                                             parseOverrideResolver(body), parseElementLocation(body));
  }
}
