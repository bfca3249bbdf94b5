/*
 * Turns each operation of a parsed API model into a ConnectorOperation, combining it with optional
 * descriptor settings found by matching path (ignoring case) and HTTP method. buildOperations
 * walks the model's operations, looks up the endpoint and operation descriptors for each, and
 * passes them to buildOperation. buildOperation builds the parameters, the input and output type
 * definitions, the security schemes and the per-operation settings. For most settings the
 * operation descriptor wins over the endpoint descriptor or the connector-wide value, which in
 * turn wins over values from the API model. The parameter builder, the security scheme builder and
 * the input/output type logic all share one type definition builder backed by the given
 * TypeSchemaPool.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import static com.garletia.connectivity.rest.sdk.internal.connectormodel.util.OperationNamingUtils.buildFriendlyCanonicalOperationName;
import static org.apache.commons.lang3.StringUtils.isNotBlank;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.QueryParamArrayFormat;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.ConnectorSimpleDataBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata.SampleDataBuilderUtil;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PartDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.SampleDataDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.simpledata.SimpleDataDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APITypeModel;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

public class ConnectorOperationBuilder {
  /**
   * Shared by the parameter and security scheme builders and also used directly for input and
   * output types, so every type of an operation is built against the same TypeSchemaPool.
   */
  private final ConnectorTypeDefinitionBuilder typeDefinitionBuilder;
  private final ConnectorParameterBuilder parameterBuilder;
  private final ConnectorSecuritySchemeBuilder securitySchemeBuilder;
  private final ConnectorSimpleDataBuilder sampleDataBuilder;

  /**
   * typeDefinitionBuilder must be assigned first, because the next two builders receive it as a
   * constructor argument.
   */
  public ConnectorOperationBuilder(TypeSchemaPool typeSchemaPool) {
    this.typeDefinitionBuilder = new ConnectorTypeDefinitionBuilder(typeSchemaPool);
    this.parameterBuilder = new ConnectorParameterBuilder(typeDefinitionBuilder);
    this.securitySchemeBuilder = new ConnectorSecuritySchemeBuilder(typeDefinitionBuilder);
    this.sampleDataBuilder = new ConnectorSimpleDataBuilder();
  }

  /**
   * Builds the operations.
   * 
   * @param apiModel the API model to get the operations
   * @param connectorDescriptor the connectorDescriptor
   * @return list of operations for the API model
   * @throws ModelGenerationException
   */
  public List<ConnectorOperation> buildOperations(APIModel apiModel, ConnectorDescriptor connectorDescriptor)
      throws ModelGenerationException {
    // One operation is built per API operation, in the order the model returns them; a missing
    // descriptor is passed on as null rather than causing the operation to be skipped.
    final List<ConnectorOperation> operations = new ArrayList<>();
    for (final APIOperationModel op : apiModel.getOperationsModel()) {
      operations.add(buildOperation(op, getEndpointDescriptor(op, connectorDescriptor),
                                    getOperationDescriptor(op, connectorDescriptor), connectorDescriptor));
    }
    return operations;
  }

  private static EndPointDescriptor getEndpointDescriptor(APIOperationModel operationModel,
                                                          ConnectorDescriptor connectorDescriptor) {
    // Returns the first endpoint whose path equals the operation path ignoring case, or null when
    // none matches; a null endpoint is read everywhere below as "no endpoint-level settings".
    return connectorDescriptor.getEndpoints().stream()
        .filter(x -> x.getPath().equalsIgnoreCase(operationModel.getPath()))
        .findFirst()
        .orElse(null);
  }

  private static OperationDescriptor getOperationDescriptor(APIOperationModel operationModel,
                                                            ConnectorDescriptor connectorDescriptor) {
    // Searches the operations of every endpoint with a matching path and returns the first one
    // whose method matches ignoring case. For example, API operation "/users" with method "get"
    // matches a GET entry under endpoint "/Users". When several endpoints share a path, this can
    // pick an operation from a later endpoint than the one getEndpointDescriptor returned.
    return connectorDescriptor.getEndpoints().stream()
        .filter(x -> x.getPath().equalsIgnoreCase(operationModel.getPath()))
        .flatMap(x -> x.getOperations().stream())
        .filter(x -> x.getMethod().equalsIgnoreCase(operationModel.getHttpMethod()))
        .findFirst()
        .orElse(null);

  }

  /**
   * Builds the operation.
   * 
   * @param apiOperationModel the API model of operation
   * @param endPointDescriptor
   * @param operationDescriptor
   * @param connectorDescriptor
   * @return operation
   * @throws ModelGenerationException
   */
  public ConnectorOperation buildOperation(APIOperationModel apiOperationModel, EndPointDescriptor endPointDescriptor,
                                           OperationDescriptor operationDescriptor,
                                           ConnectorDescriptor connectorDescriptor)
      throws ModelGenerationException {
    // Holds the internal names of the parameters built so far and is passed to each later
    // buildParameterList call. URI names are added before query parameters are built, and query
    // names before headers, so each group sees the names of the groups built before it. Header
    // names are never added, since nothing is built after them.
    final List<String> collisionNames = new LinkedList<>();

    final List<Parameter> uriParameters =
        parameterBuilder.buildParameterList(apiOperationModel.getUriParamsModel(), operationDescriptor, collisionNames);
    collisionNames.addAll(uriParameters.stream().map(Parameter::getInternalName).collect(Collectors.toList()));

    final List<Parameter> queryParameters =
        parameterBuilder.buildParameterList(apiOperationModel.getQueryParamsModel(), operationDescriptor,
                                            collisionNames);
    collisionNames.addAll(queryParameters.stream().map(Parameter::getInternalName).collect(Collectors.toList()));

    final List<Parameter> headers =
        parameterBuilder.buildParameterList(apiOperationModel.getHeadersModel(), operationDescriptor, collisionNames);

    // The output type is built before the constructor call because the header filtering just below
    // depends on it; the input type is built inline further down.
    final TypeDefinition outputTypeMetadata =
        buildOutputTypeMetadata(apiOperationModel, operationDescriptor, connectorDescriptor);

    // When the output type has a media type, the first header named "accept" in any case is
    // removed from the header list, so the operation does not also expose it as a header
    // parameter; other headers are kept.
    if (outputTypeMetadata != null && outputTypeMetadata.getMediaType() != null) {
      headers.stream().filter(x -> x.getExternalName().equalsIgnoreCase("accept")).findFirst()
          .ifPresent(headers::remove);
    }

    // Parsed once and used both for the name fallback and for the operation itself.
    final HTTPMethod method = HTTPMethod.fromString(apiOperationModel.getHttpMethod());
    // The arguments must follow the ConnectorOperation constructor order. The sample data flag
    // depends on both the sample data descriptor and the HTTP method, and the simple data is built
    // from the resolver expression when a descriptor exists.
    return new ConnectorOperation(buildOperationName(apiOperationModel, operationDescriptor, method),
                                  buildOperationDescription(apiOperationModel, operationDescriptor),
                                  apiOperationModel.getPath(), method, uriParameters, queryParameters, headers,
                                  buildInputTypeMetadata(apiOperationModel, operationDescriptor, connectorDescriptor),
                                  outputTypeMetadata,
                                  securitySchemeBuilder.buildSecuritySchemes(apiOperationModel.getSecuritySchemesModel(),
                                                                             connectorDescriptor),
                                  buildAlternativeBaseUri(endPointDescriptor, operationDescriptor),
                                  buildPagination(operationDescriptor),
                                  buildSkipOutputTypeValidation(operationDescriptor),
                                  buildVoidOperation(operationDescriptor),
                                  buildQueryParamArrayFormat(connectorDescriptor, operationDescriptor),
                                  isOperationIgnoredInDescriptor(endPointDescriptor, operationDescriptor),
                                  SampleDataBuilderUtil.shouldHaveSampleData(getSampleDataDescriptor(operationDescriptor),
                                                                             apiOperationModel.getHttpMethod()),
                                  sampleDataBuilder.buildSimpleData(getSimpleDataExpressionDescriptor(operationDescriptor)));
  }

  /**
   * Null-safe access, so operations without a descriptor pass null on to SampleDataBuilderUtil.
   */
  private SampleDataDescriptor getSampleDataDescriptor(OperationDescriptor operationDescriptor) {
    return operationDescriptor != null ? operationDescriptor.getSampleDataDescriptor() : null;
  }

  /**
   * Null-safe access; null is passed to buildSimpleData when there is no operation descriptor.
   */
  private ResolverExpressionDescriptor<SimpleDataDefinitionDescriptor> getSimpleDataExpressionDescriptor(OperationDescriptor operationDescriptor) {
    return operationDescriptor != null ? operationDescriptor.getSimpleDataExpressionDescriptor() : null;
  }

  /*
   * Ignored fields occur on both endpoints and operations. Presence of field in operation descriptor overrides the
   * presence in an upper level endpoint.
   */
  private boolean isOperationIgnoredInDescriptor(EndPointDescriptor endPointDescriptor,
                                                 OperationDescriptor operationDescriptor) {
    // A null endpoint or a null ignored flag counts as not ignored. Example: endpoint ignored=true
    // with operation ignored=false gives false; the same endpoint with operation ignored unset, or
    // with no operation descriptor, gives true.
    boolean ignoredEndpoint =
        endPointDescriptor != null && endPointDescriptor.isIgnored() != null && endPointDescriptor.isIgnored();
    Boolean ignoredOperation = operationDescriptor != null ? operationDescriptor.isIgnored() : null;
    // An explicit operation value always decides; the endpoint value is used only when the
    // operation leaves it unset.
    return (ignoredOperation != null && ignoredOperation) || (ignoredOperation == null && ignoredEndpoint);
  }

  protected QueryParamArrayFormat buildQueryParamArrayFormat(ConnectorDescriptor connectorDescriptor,
                                                             OperationDescriptor operationDescriptor) {
    // The operation value is used first, then the connector value, then MULTIMAP. The text is
    // upper-cased before Enum.valueOf, so "multimap" gives MULTIMAP; a value with no matching
    // constant throws IllegalArgumentException.
    if (operationDescriptor != null && isNotBlank(operationDescriptor.getQueryParamArrayFormat())) {
      return QueryParamArrayFormat.valueOf(operationDescriptor.getQueryParamArrayFormat().toUpperCase());
    }
    if (isNotBlank(connectorDescriptor.getQueryParamArrayFormat())) {
      return QueryParamArrayFormat.valueOf(connectorDescriptor.getQueryParamArrayFormat().toUpperCase());
    }
    return QueryParamArrayFormat.MULTIMAP;
  }

  /**
   * Passed through as a Boolean; null means the descriptor did not set it.
   */
  private static Boolean buildSkipOutputTypeValidation(OperationDescriptor operationDescriptor) {
    return operationDescriptor != null ? operationDescriptor.getSkipOutputTypeValidation() : null;
  }

  /**
   * Passed through as a Boolean; null means the descriptor did not set it.
   */
  private static Boolean buildVoidOperation(OperationDescriptor operationDescriptor) {
    return operationDescriptor != null ? operationDescriptor.getVoidOperation() : null;
  }

  /**
   * The name comes from the first non-blank of the descriptor name and the API model name;
   * otherwise it is generated.
   */
  private static String buildOperationName(APIOperationModel operationModel, OperationDescriptor operationDescriptor,
                                           HTTPMethod method) {
    if (operationDescriptor != null && isNotBlank(operationDescriptor.getName())) {
      return operationDescriptor.getName();
    }
    if (isNotBlank(operationModel.getName())) {
      return operationModel.getName();
    }

    // Generated from the HTTP method and path by OperationNamingUtils, so unnamed operations still
    // get a name.
    return buildFriendlyCanonicalOperationName(method, operationModel.getPath());

  }

  private static String buildOperationDescription(APIOperationModel operationModel,
                                                  OperationDescriptor operationDescriptor) {
    // A blank descriptor description falls back to the model description, which is returned as is
    // even when null or blank.
    if (operationDescriptor != null && isNotBlank(operationDescriptor.getDescription())) {
      return operationDescriptor.getDescription();
    } else {
      return operationModel.getDescription();
    }
  }

  private static String buildAlternativeBaseUri(EndPointDescriptor endPointDescriptor,
                                                OperationDescriptor operationDescriptor) {
    // An operation base URI overrides the endpoint's; null means the operation uses no alternative
    // base URI.
    if (operationDescriptor != null && isNotBlank(operationDescriptor.getBaseUri())) {
      return operationDescriptor.getBaseUri();
    }
    if (endPointDescriptor != null && isNotBlank(endPointDescriptor.getBaseUri())) {
      return endPointDescriptor.getBaseUri();
    }
    return null;
  }

  private static String buildPagination(OperationDescriptor operationDescriptor) {
    // Blank pagination values are treated as absent and returned as null.
    if (operationDescriptor != null && isNotBlank(operationDescriptor.getPagination())) {
      return operationDescriptor.getPagination();
    }
    return null;
  }

  private TypeDefinition buildInputTypeMetadata(APIOperationModel apiOperationModel,
                                                OperationDescriptor operationDescriptor,
                                                ConnectorDescriptor connectorDescriptor)
      throws ModelGenerationException {
    // These defaults are replaced by the descriptor's values, which may be null; the isNotBlank
    // checks below treat null and "" the same.
    String descriptorInputMediaType = "";
    String descriptorInputTypeSchema = "";
    List<PartDescriptor> partDescriptors = null;
    if (operationDescriptor != null) {
      descriptorInputMediaType = operationDescriptor.getInputMediaType();
      descriptorInputTypeSchema = operationDescriptor.getInputTypeSchema();
      // Part descriptors come from the descriptor's expects section and are used only for the
      // input; the output passes null.
      partDescriptors =
          operationDescriptor.getExpects() != null ? operationDescriptor.getExpects().getPart() : null;
    }
    return buildIOTypeMetadata(apiOperationModel.getInputMetadataModel(),
                               connectorDescriptor.getDefaultInputMediaType(), descriptorInputMediaType,
                               descriptorInputTypeSchema, partDescriptors);
  }

  private TypeDefinition buildOutputTypeMetadata(APIOperationModel apiOperationModel,
                                                 OperationDescriptor operationDescriptor,
                                                 ConnectorDescriptor connectorDescriptor)
      throws ModelGenerationException {
    String descriptorOutputMediaType = "";
    String descriptorOutputTypeSchema = "";
    if (operationDescriptor != null) {
      descriptorOutputMediaType = operationDescriptor.getOutputMediaType();
      descriptorOutputTypeSchema = operationDescriptor.getOutputTypeSchema();
    }
    return buildIOTypeMetadata(apiOperationModel.getOutputMetadataModel(),
                               connectorDescriptor.getDefaultOutputMediaType(), descriptorOutputMediaType,
                               descriptorOutputTypeSchema, null);
  }

  private TypeDefinition buildIOTypeMetadata(List<APITypeModel> metadataModels, String descriptorGlobalMediaType,
                                             String descriptorMediaType, String descriptorTypeSchema,
                                             List<PartDescriptor> partDescriptors)
      throws ModelGenerationException {
    // The operation media type wins over the connector-wide default. MediaType.valueOf throws
    // IllegalArgumentException for a string it cannot parse.
    MediaType inputMediaType = null;
    if (StringUtils.isNotBlank(descriptorMediaType)) {
      inputMediaType = MediaType.valueOf(descriptorMediaType);
    } else if (StringUtils.isNotBlank(descriptorGlobalMediaType)) {
      inputMediaType = MediaType.valueOf(descriptorGlobalMediaType);
    }
    // A type schema in the descriptor replaces the API model's types entirely, so part descriptors
    // are not used on this path.
    if (StringUtils.isNotBlank(descriptorTypeSchema)) {
      // without a configured media type, fall back to the one of the default API type model
      if (inputMediaType == null) {
        // With no configured media type, this relies on metadataModels holding at least one entry,
        // since getDefaultApiTypeModel falls back to the first element.
        final APITypeModel defaultApiTypeModel = getDefaultApiTypeModel(metadataModels);
        inputMediaType = defaultApiTypeModel.getMediaType();
      }
      return typeDefinitionBuilder.buildTypeDefinition(descriptorTypeSchema, inputMediaType);
    } else {
      return buildTypeMetadata(metadataModels, inputMediaType, partDescriptors);
    }
  }

  private TypeDefinition buildTypeMetadata(List<APITypeModel> metadataModels, MediaType mediaType,
                                           List<PartDescriptor> partDescriptors)
      throws ModelGenerationException {

    // An empty model list yields null, meaning the operation has no body or output type.
    if (!metadataModels.isEmpty()) {
      // If at least one model declares a media type, a model is chosen by media type; otherwise
      // the media type is handed to the type builder separately.
      final boolean metadataModelsDefineMediaType = metadataModels.stream().anyMatch(x -> x.getMediaType() != null);
      if (metadataModelsDefineMediaType) {
        APITypeModel apiTypeModel = getDefaultApiTypeModel(metadataModels);
        if (mediaType != null) {
          // A configured media type must match a model exactly. For example, a descriptor asking
          // for text/csv when the spec only defines application/json throws here instead of
          // silently using JSON.
          apiTypeModel = getApiTypeModelByMediaType(metadataModels, mediaType);
          if (apiTypeModel == null) {
            throw new ModelGenerationException("Could not get body with media type from api spec: " + mediaType);
          }
        }
        return typeDefinitionBuilder.buildTypeDefinition(apiTypeModel, partDescriptors);
      } else {
        // No model declares a media type, so the JSON and XML lookups find nothing and the first
        // model is used, built with the configured media type, which may be null.
        final APITypeModel apiTypeModel = getDefaultApiTypeModel(metadataModels);
        return typeDefinitionBuilder.buildTypeDefinition(apiTypeModel, partDescriptors, mediaType);
      }
    }
    return null;
  }

  /**
   * Picks JSON first, then XML, then the first model. For example, [text/plain, application/xml]
   * gives the XML model, and [text/plain, text/csv] gives text/plain.
   */
  private static APITypeModel getDefaultApiTypeModel(List<APITypeModel> metadataModels) {
    APITypeModel apiTypeModel = getApiTypeModelByMediaType(metadataModels, MediaType.APPLICATION_JSON_TYPE);
    if (apiTypeModel == null) {
      apiTypeModel = getApiTypeModelByMediaType(metadataModels, MediaType.APPLICATION_XML_TYPE);
    }
    // Calling get(0) requires a non-empty list; buildTypeMetadata checks this, but the type-schema
    // path in buildIOTypeMetadata does not.
    return apiTypeModel == null ? metadataModels.get(0) : apiTypeModel;
  }

  private static APITypeModel getApiTypeModelByMediaType(List<APITypeModel> metadataModels, MediaType mediaType) {
    // Models without a media type are skipped; among equal matches the earliest in the list wins,
    // and null is returned when none match.
    return metadataModels.stream().filter(x -> x.getMediaType() != null && x.getMediaType().equals(mediaType))
        .findFirst().orElse(null);
  }
}
