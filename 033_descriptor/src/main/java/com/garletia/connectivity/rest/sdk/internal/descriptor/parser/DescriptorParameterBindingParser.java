/*
 * Converts a parameter binding element into a ParameterBindingsDescriptor. The descriptor holds
 * binding lists for URI parameters, query parameters, headers and body parts, plus an optional
 * whole-body expression and the element's location. Each list entry becomes a
 * ParameterBindingDescriptor with its name, type schema, media type and expression string.
 * Expressions go through the shared Weave expression parser, which is static and reused across all
 * bindings.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterBindingDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ParameterBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Parser for parameter bindings. */
public class DescriptorParameterBindingParser {

  private static final String API_CONTRACT_URI_PARAMETER = "http://a.ml/vocabularies.rest.sdk/apiContract#uriParameter";
  private static final String API_CONTRACT_QUERY_PARAMETER = "http://a.ml/vocabularies.rest.sdk/apiContract#queryParameter";
  private static final String API_CONTRACT_HEADER = "http://a.ml/vocabularies.rest.sdk/apiContract#header";
  /**
   * Body parts are bound one part at a time under this property. REQUEST_BODY_EXPRESSION, by
   * contrast, binds the whole body as a single expression.
   */
  private static final String BODY_PARTS = "http://a.ml/vocabularies/rest-sdk#bodyParts";
  private static final String REQUEST_BODY_EXPRESSION = "http://a.ml/vocabularies/rest-sdk#bodyBinding";
  private static final DescriptorExpressionParser expressionParser =
      new DescriptorExpressionParser();

  public ParameterBindingsDescriptor parseParameterBindings(
      DialectDomainElement parameterBindingDescriptor) {
    // A missing binding element yields null rather than a descriptor with empty lists.
    if (parameterBindingDescriptor == null) {
      return null;
    }

    // The arguments are positional: URI, query, header, body parts, body expression, then
    // location. Reordering them would silently swap lists inside the descriptor, because all four
    // lists have the same type.
    return new ParameterBindingsDescriptor(
        parseBindings(parameterBindingDescriptor.getObjectByProperty(API_CONTRACT_URI_PARAMETER)),
        parseBindings(parameterBindingDescriptor.getObjectByProperty(API_CONTRACT_QUERY_PARAMETER)),
        parseBindings(parameterBindingDescriptor.getObjectByProperty(API_CONTRACT_HEADER)),
        parseBindings(parameterBindingDescriptor.getObjectByProperty(BODY_PARTS)),
        parseRequestBodyExpression(parameterBindingDescriptor),
        DescriptorParserUtils.parseElementLocation(parameterBindingDescriptor));
  }

  private String parseRequestBodyExpression(
      DialectDomainElement parameterBindingDescriptor) {
    DialectDomainElement requestBodyExpression =
        DescriptorParserUtils.parseSingleObjectProperty(parameterBindingDescriptor, REQUEST_BODY_EXPRESSION);
    // Without a body binding child, the body expression is null and parseWeaveExpression is never
    // called.
    if (requestBodyExpression == null) {
      return null;
    }
    return expressionParser.parseWeaveExpression(requestBodyExpression).getExpression();
  }

  private List<ParameterBindingDescriptor> parseBindings(
      List<DialectDomainElement> parameterBindingDescriptors) {
    // Null and empty input both give an immutable empty list, so this method never puts a null
    // list into the descriptor.
    if (parameterBindingDescriptors == null || parameterBindingDescriptors.isEmpty()) {
      return Collections.emptyList();
    }

    List<ParameterBindingDescriptor> result = new ArrayList<>();
    for (DialectDomainElement binding : parameterBindingDescriptors) {
      result.add(parseBinding(binding));
    }

    return result;
  }

  /**
   * The binding element itself is passed to parseWeaveExpression, and only the expression string
   * of the result is kept. Name, schema and media type come from the same element.
   */
  private ParameterBindingDescriptor parseBinding(DialectDomainElement binding) {
    return new ParameterBindingDescriptor(
        DescriptorParserUtils.parseApiContractParamName(binding),
        DescriptorParserUtils.parseTypeSchema(binding),
        DescriptorParserUtils.parseMediaType(binding),
        expressionParser.parseWeaveExpression(binding).getExpression(),
        DescriptorParserUtils.parseElementLocation(binding));
  }
}
