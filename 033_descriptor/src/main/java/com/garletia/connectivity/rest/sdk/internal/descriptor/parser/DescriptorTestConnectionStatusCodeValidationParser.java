/*
 * Reads the optional status-code validation block of a test-connection definition from an AML
 * dialect graph. The public entry point, parseStatusCodeValidation, looks up that block as a
 * single child object. When the child exists, the entry point combines the child's accepted status
 * codes with its error template, which is parsed as a weave expression by a shared expression
 * parser. When the block is absent, the result is null instead of an empty descriptor, so callers
 * must handle null.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;
import amf.core.client.scala.model.domain.AmfScalar;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.TestConnectionStatusCodeValidationDescriptor;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;

import javax.validation.constraints.NotNull;

/**
 * Descriptor parser for the {@code TestConnection} descriptor elements
 *
 */
public class DescriptorTestConnectionStatusCodeValidationParser {

  private static final String REST_SDK_TEST_CONNECTION_STATUS_CODE_VALIDATION =
      "http://a.ml/vocabularies/rest-sdk#testConnectionStatusCodeValidation";
  private static final String REST_SDK_TEST_CONNECTION_STATUS_CODES =
      "http://a.ml/vocabularies/rest-sdk#testConnectionValidStatusCodes";
  private static final String REST_SDK_TEST_CONNECTION_ERROR_TEMPLATE =
      "http://a.ml/vocabularies/rest-sdk#testConnectionErrorTemplate";

  /**
   * Static, so every instance of this parser shares one expression parser.
   */
  private static final DescriptorExpressionParser descriptorExpressionParser = new DescriptorExpressionParser();

  /**
   * Parse and return a {@link TestConnectionStatusCodeValidationDescriptor} from the given element
   *
   * @param parentElement Parent domain element, must be not-null
   * @return Parsed {@link TestConnectionStatusCodeValidationDescriptor} or null if no {@code TestConnection} element is found
   */
  public TestConnectionStatusCodeValidationDescriptor parseStatusCodeValidation(DialectDomainElement parentElement) {
    // The argument here is the parent element; the validation block is looked up as its child, and
    // the codes and template below are then read from that child.
    DialectDomainElement testConnectionElement = getStatusCodeValidationElement(parentElement);
    // A missing block means the definition has no status-code validation, so nothing is built.
    if (testConnectionElement == null) {
      return null;
    }
    // The valid codes and the error template are both read from the child element, not from the
    // parent.
    return new TestConnectionStatusCodeValidationDescriptor(getValidStatusCodesElement(testConnectionElement),
                                                            descriptorExpressionParser
                                                                .parseWeaveExpression(getErrorTemplateElement(testConnectionElement)));
  }

  /**
   * Returns the single nested object under the validation property, or null when none is present,
   * as the caller's null check relies on.
   */
  private DialectDomainElement getStatusCodeValidationElement(@NotNull DialectDomainElement testConnectionElement) {
    return parseSingleObjectProperty(
                                     testConnectionElement,
                                     REST_SDK_TEST_CONNECTION_STATUS_CODE_VALIDATION);
  }

  private DialectDomainElement getErrorTemplateElement(@NotNull DialectDomainElement testConnectionElement) {
    return parseSingleObjectProperty(
                                     testConnectionElement,
                                     REST_SDK_TEST_CONNECTION_ERROR_TEMPLATE);
  }

  /**
   * Produces a set of codes, so a repeated entry collapses: scalars 200, 201 and 200 give a set of
   * two strings.
   */
  private Set<String> getValidStatusCodesElement(@NotNull DialectDomainElement testConnectionElement) {
    List<Object> validStatusCodes =
        testConnectionElement.graph().scalarByProperty(REST_SDK_TEST_CONNECTION_STATUS_CODES);
    // Only the first entry is type-checked; an empty list, or a first entry that is not an
    // AmfScalar, yields an empty set rather than null.
    if (validStatusCodes.isEmpty() || !(validStatusCodes.get(0) instanceof AmfScalar)) {
      return Collections.emptySet();
    }
    // Each entry's string form becomes one element of the result.
    return validStatusCodes.stream().map(Object::toString).collect(Collectors.toSet());
  }

}
