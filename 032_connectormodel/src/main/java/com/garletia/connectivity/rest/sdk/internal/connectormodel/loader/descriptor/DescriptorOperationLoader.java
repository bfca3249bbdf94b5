/*
 * Copies a parsed connector descriptor onto connector model builders, one endpoint and then one
 * operation at a time. loadOperations walks the endpoints. It first pushes endpoint-wide flags
 * onto every operation builder under that path, then fills each listed operation from its
 * descriptor: its scalar settings, input and output media types and schemas, multipart parts, URI,
 * query and header parameters, body fields and sample data. Operation-level values win over
 * endpoint-level ones, and endpoint-level ones win over connector-level ones. Blank strings count
 * as absent throughout. Parameter, value-provider, type and sample-data loading is handed to the
 * sibling Descriptor*Loader classes.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.loader.descriptor;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.QueryParamArrayFormat;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ConnectorModelBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.FieldBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.OperationBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.ParameterBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.TypeDefinitionBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.ParameterType;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.BodyDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.FieldDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PartDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.RequestDescriptor;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public class DescriptorOperationLoader {

  /**
   * loadEndpoint runs before the endpoint's operations are loaded. Its endpoint-wide ignored flag
   * and base URI therefore reach every builder on the path, including methods the descriptor does
   * not list, and loadOperation can then overwrite them for the listed ones.
   */
  static void loadOperations(ConnectorDescriptor descriptor, ConnectorModelBuilder connectorModelBuilder) {
    for (EndPointDescriptor endPointDescriptor : descriptor.getEndpoints()) {
      loadEndpoint(endPointDescriptor, connectorModelBuilder);
      for (OperationDescriptor operationDescriptor : endPointDescriptor.getOperations()) {
        // The builder is found or created by endpoint path and HTTP method alone; the other
        // arguments are passed as null.
        OperationBuilder operationBuilder = connectorModelBuilder.getOrCreateOperationBuilder(null,
                                                                                              endPointDescriptor.getPath(),
                                                                                              operationDescriptor.getMethod(),
                                                                                              null,
                                                                                              null);
        loadOperation(descriptor, endPointDescriptor, operationDescriptor, operationBuilder);
      }
    }
  }

  /**
   * Applies the raw endpoint values, even null ones, to all builders already registered for the
   * path.
   */
  private static void loadEndpoint(EndPointDescriptor endPointDescriptor, ConnectorModelBuilder connectorModelBuilder) {
    for (OperationBuilder operationBuilder : connectorModelBuilder.getOperationBuildersByPath(endPointDescriptor.getPath())) {
      operationBuilder.ignored(endPointDescriptor.isIgnored());
      operationBuilder.alternativeBaseUri(endPointDescriptor.getBaseUri());
    }
  }

  /**
   * Sets the descriptor's scalar settings in one builder chain, then the media types and schemas,
   * then parameters and body from the expects section, and last the sample data.
   */
  private static void loadOperation(ConnectorDescriptor connectorDescriptor, EndPointDescriptor endPointDescriptor,
                                    OperationDescriptor operationDescriptor, OperationBuilder operationBuilder) {
    operationBuilder.displayName(operationDescriptor.getDisplayName())
            .description(operationDescriptor.getDescription())
            .alias(operationDescriptor.getAlias())
            .alternativeBaseUri(loadAlternativeBaseUri(endPointDescriptor, operationDescriptor))
            .pagination(operationDescriptor.getPagination())
            .skipOutputTypeValidation(operationDescriptor.getSkipOutputTypeValidation())
            .voidOperation(operationDescriptor.getVoidOperation())
            .queryParamArrayFormat(loadOperationQueryParamArrayFormat(connectorDescriptor, operationDescriptor))
            .ignored(loadIgnoredOperation(endPointDescriptor, operationDescriptor))
            .privateOperation(operationDescriptor.getPrivateOperation())
            .descriptorIdentifier(operationDescriptor.getOperationIdentifier())
            .refined(operationDescriptor.getRefined());
    // The input type step also loads multipart parts, so it needs the expects section that is
    // null-checked separately inside loadParts.
    loadOperationInputType(operationDescriptor, operationBuilder);
    loadOperationOutputType(operationDescriptor, operationBuilder);
    // An operation with no expects section leaves its URI, query, header parameters and body
    // untouched, but its sample data is still loaded below.
    if (operationDescriptor.getExpects() != null) {
      DescriptorParameterLoader.loadParameters(operationDescriptor.getExpects().getUriParameter(), ParameterType.URI,
                                               operationBuilder);
      DescriptorParameterLoader.loadParameters(operationDescriptor.getExpects().getQueryParameter(), ParameterType.QUERY,
                                               operationBuilder);
      DescriptorParameterLoader.loadParameters(operationDescriptor.getExpects().getHeader(), ParameterType.HEADER,
                                               operationBuilder);
      loadBody(operationDescriptor.getExpects().getBody(), operationBuilder);
    }
    DescriptorSampleDataLoader.loadSampleData(operationDescriptor.getSampleDataExpressionDescriptor(),
                                              operationBuilder.getSampleDataBuilder());
  }

  /**
   * A null body leaves the body builder unchanged. Otherwise each field descriptor becomes a new
   * FieldBuilder appended to the existing list; duplicate names are not checked.
   */
  private static void loadBody(BodyDescriptor body, OperationBuilder operationBuilder) {
    if (body == null) {
      return;
    }
    operationBuilder.getBodyBuilder().bodyIdentifier(body.getBodyIdentifier());
    for (FieldDescriptor fieldDescriptor : body.getFieldDescriptors()) {
      FieldBuilder fieldBuilder = new FieldBuilder(fieldDescriptor.getParamName());
      DescriptorValueProviderLoader.loadValueProvider(fieldDescriptor.getValueProviders(),
                                                      fieldBuilder.getValueProviderBuilder());
      operationBuilder.getBodyBuilder().getFieldBuilders().add(fieldBuilder);
    }
  }

  /**
   * A non-blank input media type replaces the default. A schema whose content is blank is skipped
   * rather than forced, so the builder keeps its own inferred input type.
   */
  static void loadOperationInputType(OperationDescriptor operationDescriptor, OperationBuilder operationBuilder) {
    if (StringUtils.isNotBlank(operationDescriptor.getInputMediaType())) {
      operationBuilder.setDefaultInputMediaType(DescriptorTypeLoader.loadMediaType(operationDescriptor.getInputMediaType()));
    }
    if (operationDescriptor.getInputTypeSchema() != null && StringUtils.isNotBlank(operationDescriptor.getInputTypeSchema()
            .getContent())) {
      operationBuilder.forceInputTypeSchema(operationDescriptor.getInputTypeSchema().getContent());
    }
    loadParts(operationDescriptor.getExpects(), operationBuilder);
  }

  /**
   * Every part descriptor is applied to every multipart input metadata builder, so each multipart
   * variant of the operation gets the same part settings.
   */
  private static void loadParts(RequestDescriptor expects, OperationBuilder operationBuilder) {
    if (expects == null) {
      return;
    }
    for (TypeDefinitionBuilder builder : operationBuilder.getMultipartInputMetadataBuilders()) {
      for (PartDescriptor partDescriptor : expects.getPart()) {
        // The part parameter is looked up by part name on the builder.
        ParameterBuilder partParameter = builder.getPartParameter(partDescriptor.getPartName());
        partParameter.parameterIdentifier(partDescriptor.getPartIdentifier())
                .displayName(partDescriptor.getDisplayName())
                .description(partDescriptor.getDescription())
                .filePart(partDescriptor.isFilePart());
        TypeDefinitionBuilder typeDefinitionBuilder = partParameter.getTypeDefinitionBuilder();
        // An inline schema is set only when its content is non-blank. It marks the part type as an
        // object, and the lambda reads the content only when the schema is requested.
        if (partDescriptor.getInputType() != null && StringUtils.isNotBlank(partDescriptor.getInputType().getContent())) {
          typeDefinitionBuilder.object()
                  .typeSchema(() -> partDescriptor.getInputType().getContent());
        }
        // The content type is always loaded, even when the part has no schema.
        typeDefinitionBuilder.mediaType(DescriptorTypeLoader.loadMediaType(partDescriptor.getContentType()));
      }
    }
  }

  /**
   * Mirrors loadOperationInputType for the response, without any part handling.
   */
  static void loadOperationOutputType(OperationDescriptor operationDescriptor, OperationBuilder operationBuilder) {
    if (StringUtils.isNotBlank(operationDescriptor.getOutputMediaType())) {
      operationBuilder.setDefaultOutputMediaType(DescriptorTypeLoader.loadMediaType(operationDescriptor.getOutputMediaType()));
    }
    if (operationDescriptor.getOutputTypeSchema() != null && StringUtils.isNotBlank(operationDescriptor.getOutputTypeSchema()
            .getContent())) {
      operationBuilder.forceOutputTypeSchema(operationDescriptor.getOutputTypeSchema().getContent());
    }
  }

  /**
   * An operation-level flag takes precedence even when it is false. For example, an operation with
   * false on an ignored endpoint stays included, while a null operation flag inherits the
   * endpoint's true.
   */
  private static Boolean loadIgnoredOperation(EndPointDescriptor endPointDescriptor, OperationDescriptor operationDescriptor) {
    return ObjectUtils.defaultIfNull(operationDescriptor.isIgnored(), endPointDescriptor.isIgnored());
  }

  /**
   * Resolves the operation's format first, then the connector's, then null. The descriptor text is
   * upper-cased so that lowercase input matches the enum constant name; text naming no constant
   * makes valueOf throw IllegalArgumentException.
   */
  private static QueryParamArrayFormat loadOperationQueryParamArrayFormat(ConnectorDescriptor connectorDescriptor,
                                                                          OperationDescriptor operationDescriptor) {
    if (StringUtils.isNotBlank(operationDescriptor.getQueryParamArrayFormat())) {
      return QueryParamArrayFormat.valueOf(operationDescriptor.getQueryParamArrayFormat().toUpperCase());
    }
    if (StringUtils.isNotBlank(connectorDescriptor.getQueryParamArrayFormat())) {
      return QueryParamArrayFormat.valueOf(connectorDescriptor.getQueryParamArrayFormat().toUpperCase());
    }
    return null;
  }

  /**
   * Operation base URI first, then the endpoint's, then null. For example, a blank operation value
   * with a set endpoint value yields the endpoint value.
   */
  private static String loadAlternativeBaseUri(EndPointDescriptor endPointDescriptor, OperationDescriptor operationDescriptor) {
    return StringUtils.isNotBlank(operationDescriptor.getBaseUri())
            ? operationDescriptor.getBaseUri()
            : StringUtils.isNotBlank(endPointDescriptor.getBaseUri())
                    ? endPointDescriptor.getBaseUri()
                    : null;
  }
}
