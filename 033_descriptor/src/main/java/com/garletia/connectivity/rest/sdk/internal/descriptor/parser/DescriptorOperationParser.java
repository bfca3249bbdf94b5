/*
 * Parses every operation listed under an endpoint element into an OperationDescriptor.
 * parseOperations takes the endpoint's supported-operation elements and maps each one through
 * parseOperation, which fills a builder from that single element. Most fields come from static
 * helpers in DescriptorParserUtils. The request, the skip-output-type-validation flag and the
 * sample data go to dedicated parsers held as instance fields. Each descriptor depends only on its
 * own element, so operations do not affect one another.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.getPagination;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseAlternativeBaseUri;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseApiContractMethod;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseInputMediaType;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseInputTypeSchema;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMuleAlias;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseNullableIgnore;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseOutputMediaType;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseOutputTypeSchema;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parsePrivateOperation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseRefined;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleStringProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseVoidOperation;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.sampledata.SampleDataExpressionDescriptorParser;

import java.util.ArrayList;
import java.util.List;

public class DescriptorOperationParser {

  /**
   * These are property IRIs looked up on each operation element; the display name and sample data
   * use inline IRIs instead of constants.
   */
  private static final String API_CONTRACT_SUPPORTED_OPERATION = "http://a.ml/vocabularies.rest.sdk/apiContract#supportedOperation";
  private static final String REST_SDK_OPERATION_DESCRIPTION = "http://a.ml/vocabularies/rest-sdk#operationDescription";
  private static final String QUERY_PARAM_ARRAY_FORMAT = "http://a.ml/vocabularies/rest-sdk#queryParameterArrayFormat";
  private static final String REST_SDK_OPERATION_IDENTIFIER = "http://a.ml/vocabularies/rest-sdk#operationIdentifierExtension";

  /**
   * The helper parsers are created once per DescriptorOperationParser and reused for every
   * operation it parses.
   */
  private final DescriptorRequestParser descriptorRequestParser = new DescriptorRequestParser();
  private final DescriptorEncodesParser descriptorEncodesParser = new DescriptorEncodesParser();
  private final SampleDataExpressionDescriptorParser sampleDataExpressionDescriptorParser = new SampleDataExpressionDescriptorParser();


  /**
   * The result holds one descriptor per supported-operation element, in the order
   * getObjectByProperty returns them, and is empty when the endpoint lists none.
   */
  public List<OperationDescriptor> parseOperations(DialectDomainElement endpointElement) {
    List<OperationDescriptor> operationDescriptors = new ArrayList<>();
    getSupportedOperations(endpointElement).forEach(x -> operationDescriptors.add(parseOperation(x)));
    return operationDescriptors;
  }

  /**
   * Each builder value is read independently from the same operation element, so reordering the
   * calls does not change the result. The location is taken from this operation element, not from
   * the endpoint.
   */
  private OperationDescriptor parseOperation(DialectDomainElement operationElement) {
    return OperationDescriptor.builder()
        .method(parseApiContractMethod(operationElement))
        .displayName(getName(operationElement))
        .description(getDescription(operationElement))
        .inputMediaType(parseInputMediaType(operationElement))
        .outputMediaType(parseOutputMediaType(operationElement))
        .expects(descriptorRequestParser.parseRequest(operationElement))
        .ignored(parseNullableIgnore(operationElement))
        .alternativeBaseUri(parseAlternativeBaseUri(operationElement))
        .alias(parseMuleAlias(operationElement))
        .pagination(getPagination(operationElement))
        .skipOutputTypeValidation(descriptorEncodesParser.parseSkipOutputTypeValidation(operationElement))
        .voidOperation(parseVoidOperation(operationElement))
        .privateOperation(parsePrivateOperation(operationElement))
        .inputTypeSchema(parseInputTypeSchema(operationElement))
        .outputTypeSchema(parseOutputTypeSchema(operationElement))
        .queryParamArrayFormat(getQueryParamArrayFormat(operationElement))
        .location(parseElementLocation(operationElement))
        .sampleDataExpressionDescriptor(parseSampleData(operationElement))
        .operationIdentifier(parseOperationIdentifier(operationElement))
        .refined(parseRefined(operationElement))
        .build();
  }

  /**
   * Sample data is optional. When the operation has no sampleData object the descriptor gets null;
   * otherwise the nested element is parsed into a resolver expression by the sample-data parser.
   */
  private ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> parseSampleData(DialectDomainElement operationElement) {
    DialectDomainElement sampleData =
        parseSingleObjectProperty(operationElement, "http://a.ml/vocabularies/rest-sdk#sampleData");
    if (sampleData == null) {
      return null;
    }
    return sampleDataExpressionDescriptorParser.parse(sampleData);
  }

  /**
   * parseOperations only iterates over this list and collects into a new one, so the element's own
   * list is not modified here.
   */
  private List<DialectDomainElement> getSupportedOperations(DialectDomainElement endpointElement) {
    return endpointElement.getObjectByProperty(API_CONTRACT_SUPPORTED_OPERATION);
  }

  /**
   * The description, display name, query-parameter array format and operation identifier are all
   * plain single-string lookups on the operation element, each under its own IRI.
   */
  private String getDescription(DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, REST_SDK_OPERATION_DESCRIPTION);
  }

  private String getName(DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, "http://a.ml/vocabularies/rest-sdk#displayName");
  }

  /**
   * The array format is passed through as the raw string; no allowed values are checked here.
   */
  private String getQueryParamArrayFormat(DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, QUERY_PARAM_ARRAY_FORMAT);
  }

  private String parseOperationIdentifier(DialectDomainElement operationElement) {
    return parseSingleStringProperty(operationElement, REST_SDK_OPERATION_IDENTIFIER);
  }

}
