/*
 * Builds an ArgumentDescriptor from a dialect element by combining the argument's name, its value
 * expression and the element's source location. The value is read from the nested
 * expression-content object, whose content goes through DescriptorExpressionParser. That content
 * is then wrapped in a WeaveExpressionDescriptor. getName and getValue are protected, so a
 * subclass can change where the name or value comes from while parse keeps assembling the result.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser.common;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseApiContractParamName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.WeaveExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.common.ArgumentDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.DescriptorExpressionParser;

public class ArgumentDescriptorParser {

  private final DescriptorExpressionParser expressionParser = new DescriptorExpressionParser();
  private static final String REST_SDK_EXPRESSION_CONTENT = "http://a.ml/vocabularies/rest-sdk#expressionContent";

  /**
   * Calls getName and getValue through this, so overrides in a subclass take effect here.
   */
  public ArgumentDescriptor parse(DialectDomainElement element) {
    return new ArgumentDescriptor(
                                  this.getName(element),
                                  this.getValue(element), parseElementLocation(element));
  }

  /**
   * The expression content comes from the child object, but the location recorded is the argument
   * element's own, so both locations in the result describe the same element.
   */
  protected WeaveExpressionDescriptor getValue(DialectDomainElement element) {
    return new WeaveExpressionDescriptor(
                                         expressionParser
                                             .parseExpressionContent(getElementExpression(element, REST_SDK_EXPRESSION_CONTENT)),
                                         parseElementLocation(element));
  }

  /**
   * The name is the API-contract parameter name of the element, not its core name.
   */
  protected String getName(DialectDomainElement element) {
    return parseApiContractParamName(element);
  }

  private DialectDomainElement getElementExpression(DialectDomainElement itemsElement, String elementPropertyName) {
    return parseSingleObjectProperty(itemsElement, elementPropertyName);
  }

}
