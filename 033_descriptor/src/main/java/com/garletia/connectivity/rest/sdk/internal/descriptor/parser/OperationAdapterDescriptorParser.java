/*
 * Builds operation adapter descriptors from AML dialect elements, choosing between two shapes.
 * When the element names a fully qualified type, only a native descriptor with id, type name,
 * location and alias is produced. Otherwise a full OperationAdapterDescriptor is assembled. To do
 * that, the class reads simple properties directly and hands nested parts to dedicated parsers:
 * auxiliary parameters, request bindings, response bindings, base endpoint and sample data. The
 * sidecar flag is never read from the element; the caller supplies it.
 */
package com.garletia.connectivity.rest.sdk.internal.descriptor.parser;

import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.getPagination;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseCoreDescription;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseCoreName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseDisplayName;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseElementLocation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseFqn;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseMuleAlias;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parsePrivateOperation;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseRefined;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseSingleObjectProperty;
import static com.garletia.connectivity.rest.sdk.internal.descriptor.parser.utils.DescriptorParserUtils.parseVoidOperation;

import amf.aml.client.platform.model.domain.DialectDomainElement;

import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterRequestBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.AuxiliarParameterResponseBindingsDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BaseEndpointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.NativeOperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationAdapterDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.parser.sampledata.SampleDataExpressionDescriptorParser;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

class OperationAdapterDescriptorParser {

  private final static String AML_REST_SDK_BASE_OPERATION = "http://a.ml/vocabularies/rest-sdk#baseOperation";
  public final static String AML_REST_SDK_REQUEST_BINDINGS = "http://a.ml/vocabularies/rest-sdk#requestBindings";
  public final static String AML_REST_SDK_RESPONSE_BINDINGS = "http://a.ml/vocabularies/rest-sdk#responseBindings";
  public static final String AML_REST_SDK_AUXILIAR_PARAMETERS = "http://a.ml/vocabularies/rest-sdk#auxiliarParameters";

  /**
   * Static, like the binding and base-endpoint parsers, so all instances of this class share them;
   * the sample-data parser, by contrast, is created per instance.
   */
  private final static DescriptorAuxiliarParametersParser parameterParser = new DescriptorAuxiliarParametersParser();
  private final static DescriptorAuxiliarParameterBindingParser bindingParser = new DescriptorAuxiliarParameterBindingParser();
  private final SampleDataExpressionDescriptorParser sampleDataExpressionDescriptorParser =
      new SampleDataExpressionDescriptorParser();

  private final static DescriptorBaseEndpointParser baseEndpointParser = new DescriptorBaseEndpointParser();

  /**
   * defaultSidecarOperation is copied into the descriptor unchanged, so the caller alone decides
   * the sidecar setting.
   */
  OperationAdapterDescriptor parseOperationAdapter(DialectDomainElement operationAdapterElement,
                                                   Boolean defaultSidecarOperation) {
    // The core name becomes the operation id in both result shapes.
    String operationId = parseCoreName(operationAdapterElement);

    // when an fqn is given, the operation delegates to the native operation type
    final String fqn = parseFqn(operationAdapterElement);
    final String alias = parseMuleAlias(operationAdapterElement);

    // StringUtils.isNotBlank rejects null, empty and whitespace-only text. For example, fqn "   "
    // takes the full-adapter path below, while any text with a non-space character yields a native
    // descriptor. On the native path, display name, parameters, pagination, bindings and every
    // other property are not read at all.
    if (StringUtils.isNotBlank(fqn)) {
      return NativeOperationAdapterDescriptor.builder()
          .operationId(operationId)
          .fqn(fqn)
          .location(parseElementLocation(operationAdapterElement))
          .alias(alias)
          .build();
    }

    String displayName = parseDisplayName(operationAdapterElement);
    String description = parseCoreDescription(operationAdapterElement);
    Boolean voidOperation = parseVoidOperation(operationAdapterElement);
    Boolean privateOperation = parsePrivateOperation(operationAdapterElement);

    // Each builder call reads its own property of the element independently, so the order of these
    // calls does not affect the result.
    return OperationAdapterDescriptor.builder()
        .operationId(operationId)
        .baseEndpoint(parseBaseEndpointDescriptor(operationAdapterElement))
        .displayName(displayName)
        .description(description)
        .parameters(parseParameters(operationAdapterElement))
        .pagination(getPagination(operationAdapterElement))
        .requestBindings(parseRequestBindings(operationAdapterElement))
        .responseBindings(parseResponseBindings(operationAdapterElement))
        .sidecarOperation(defaultSidecarOperation)
        .voidOperation(voidOperation)
        .privateOperation(privateOperation)
        .sampleDataExpressionDescriptor(parseSampleData(operationAdapterElement))
        .location(parseElementLocation(operationAdapterElement))
        .alias(alias)
        .refined(parseRefined(operationAdapterElement))
        .build();

  }

  /**
   * The list returned for the auxiliary-parameters property is passed straight to the parameter
   * parser, which decides how an absent or empty list is treated.
   */
  private List<AuxiliarParameterDescriptor> parseParameters(DialectDomainElement domainElement) {
    return parameterParser
        .parseParameters(domainElement.getObjectByProperty(AML_REST_SDK_AUXILIAR_PARAMETERS));
  }

  /**
   * Whatever parseSingleObjectProperty returns for the property, including null when it is
   * missing, is handed to the binding parser without a check here; the same holds for the response
   * bindings below.
   */
  private AuxiliarParameterRequestBindingsDescriptor parseRequestBindings(DialectDomainElement domainElement) {
    DialectDomainElement element = parseSingleObjectProperty(domainElement, AML_REST_SDK_REQUEST_BINDINGS);
    return bindingParser.parseParameterRequestBindings(element);
  }

  private AuxiliarParameterResponseBindingsDescriptor parseResponseBindings(DialectDomainElement domainElement) {
    DialectDomainElement element = parseSingleObjectProperty(domainElement, AML_REST_SDK_RESPONSE_BINDINGS);
    return bindingParser.parseParameterResponseBindings(element);
  }

  private static final String REST_SDK_SAMPLE_DATA = "http://a.ml/vocabularies/rest-sdk#sampleData";

  /**
   * Unlike the bindings, sample data is checked here: a missing sample-data object gives a null
   * descriptor, and the sample-data parser is not called.
   */
  private ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> parseSampleData(DialectDomainElement operationElement) {
    DialectDomainElement sampleData = parseSingleObjectProperty(operationElement, REST_SDK_SAMPLE_DATA);
    if (sampleData == null) {
      return null;
    }
    return sampleDataExpressionDescriptorParser.parse(sampleData);
  }

  /**
   * The nested base-operation object is passed on without a null check, so the base-endpoint
   * parser decides what an absent one means.
   */
  private BaseEndpointDescriptor parseBaseEndpointDescriptor(DialectDomainElement domainElement) {
    DialectDomainElement element = parseSingleObjectProperty(domainElement, AML_REST_SDK_BASE_OPERATION);
    return baseEndpointParser.parseBaseEndpoint(element);
  }

}
