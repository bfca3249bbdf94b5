/*
 * Reads an operation's expects element and assembles a RequestDescriptor from it. The header,
 * query and URI parameter lists all go through one DescriptorParameterParser. The body element
 * goes to a DescriptorBodyParser, and each multipart part is mapped here by parsePart. The
 * parameter IRIs belong to the apiContract vocabulary, while the body and part IRIs belong to the
 * rest-sdk vocabulary.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PartDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.RequestDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils;

import java.util.stream.Collectors;

/**
 * Builds the RequestDescriptor of an operation from its "expects" element: headers, query and URI
 * parameters, the body and the multipart parts. An operation without "expects" gives null.
 */
public class DescriptorRequestParser {

  /**
   * Property IRIs read from the expects element and from each part element.
   */
  private static final String API_CONTRACT_EXPECTS = "http://a.ml/vocabularies.rest.sdk/apiContract#expects";
  private static final String API_CONTRACT_HEADER = "http://a.ml/vocabularies.rest.sdk/apiContract#header";
  private static final String API_CONTRACT_QUERY_PARAMETER = "http://a.ml/vocabularies.rest.sdk/apiContract#queryParameter";
  private static final String API_CONTRACT_URI_PARAMETER = "http://a.ml/vocabularies.rest.sdk/apiContract#uriParameter";
  private static final String REST_SDK_BODY = "http://a.ml/vocabularies/rest-sdk#body";
  private static final String REST_SDK_PART = "http://a.ml/vocabularies/rest-sdk#part";
  private static final String REST_SDK_PART_NAME = "http://a.ml/vocabularies/rest-sdk#partName";
  private static final String REST_SDK_FILE_PART = "http://a.ml/vocabularies/rest-sdk#filePart";

  /**
   * The same instance serves all three parameter lists of every request.
   */
  private final DescriptorParameterParser parameterParser = new DescriptorParameterParser();
  private final DescriptorBodyParser bodyParser = new DescriptorBodyParser();

  public RequestDescriptor parseRequest(DialectDomainElement operationElement) {
    // Every later property is read from this element, not from the operation element itself.
    DialectDomainElement expects = parseSingleObjectProperty(operationElement, API_CONTRACT_EXPECTS);
    if (expects == null) {
      return null;
    }
    // Parts keep their declared order. The body reader receives the single body object, which may
    // be null.
    return RequestDescriptor.builder()
        .header(parameterParser.parseParameters(expects.getObjectByProperty(API_CONTRACT_HEADER)))
        .queryParameter(parameterParser.parseParameters(expects.getObjectByProperty(API_CONTRACT_QUERY_PARAMETER)))
        .uriParameter(parameterParser.parseParameters(expects.getObjectByProperty(API_CONTRACT_URI_PARAMETER)))
        .part(expects.getObjectByProperty(REST_SDK_PART).stream().map(this::parsePart).collect(Collectors.toList()))
        .body(bodyParser.parseBody(parseSingleObjectProperty(expects, REST_SDK_BODY)))
        .location(parseElementLocation(expects))
        .build();
  }

  /**
   * A part by its name: display name, description, content type and whether it carries a file.
   */
  private PartDescriptor parsePart(DialectDomainElement part) {
    // The part's identifier comes from partName rather than the core name, and its file flag comes
    // from filePart. Two constructor positions are passed null.
    return new PartDescriptor(DescriptorParserUtils.parseSingleStringProperty(part, REST_SDK_PART_NAME), null,
                              DescriptorParserUtils.parseDisplayName(part), DescriptorParserUtils.parseCoreDescription(part),
                              DescriptorParserUtils.parseMediaType(part), null,
                              DescriptorParserUtils.parseSingleBooleanProperty(part, REST_SDK_FILE_PART),
                              parseElementLocation(part));
  }
}
