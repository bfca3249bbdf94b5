/*
 * Builds one ConnectorOperation for each operation of the API model. Endpoint and operation
 * descriptors are matched to it by case-insensitive path and HTTP method. For each operation, URI,
 * query and header parameters are built in that order, with a growing list of taken names passed
 * along. Input and output types come from a descriptor schema, from descriptor media types, or
 * from the API bodies. Non-blank descriptor values override API values, with operation settings
 * taking precedence over endpoint settings and endpoint settings over connector-wide settings. The
 * parameter and security scheme builders share the single type definition builder used here for
 * bodies.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.QueryParamArrayFormat;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata.SampleDataBuilderUtil;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PartDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APITypeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.TypeSchemaPool;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.stream.Collectors;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

public class ConnectorOperationBuilder {

  private final ConnectorTypeDefinitionBuilder typeDefinitionBuilder;
  private final ConnectorParameterBuilder parameterBuilder;
  private final ConnectorSecuritySchemeBuilder securitySchemeBuilder;

  /**
   * A single ConnectorTypeDefinitionBuilder is created over the given pool and handed to both the
   * parameter builder and the security scheme builder.
   */
  public ConnectorOperationBuilder(TypeSchemaPool typeSchemaPool) {
    this.typeDefinitionBuilder = new ConnectorTypeDefinitionBuilder(typeSchemaPool);
    this.parameterBuilder = new ConnectorParameterBuilder(typeDefinitionBuilder);
    this.securitySchemeBuilder = new ConnectorSecuritySchemeBuilder(typeDefinitionBuilder);
  }

  /**
   * Produces exactly one entry per API operation, in API model order, including operations marked
   * ignored. Either descriptor argument is null when nothing in the connector descriptor matches.
   */
  public List<ConnectorOperation> buildOperations(APIModel apiModel,
                                                  ConnectorDescriptor connectorDescriptor) throws
      ModelGenerationException {
    List<ConnectorOperation> operations = new ArrayList<>();
    for (APIOperationModel op : apiModel.getOperationsModel()) {
      operations.add(
          buildOperation(
              op,
              getEndpointDescriptor(op, connectorDescriptor),
              getOperationDescriptor(op, connectorDescriptor),
              connectorDescriptor));
    }
    return operations;
  }

  /**
   * Returns the first endpoint whose path equals the operation path ignoring case, or null. When
   * paths repeat, later endpoint entries are not consulted.
   */
  private static EndPointDescriptor getEndpointDescriptor(APIOperationModel operationModel,
                                                          ConnectorDescriptor connectorDescriptor) {
    return connectorDescriptor.getEndpoints().stream()
            .filter(x -> x.getPath().equalsIgnoreCase(operationModel.getPath()))
            .findFirst()
            .orElse(null);
  }

  /**
   * Unlike getEndpointDescriptor, this searches the operations of every endpoint with a matching
   * path and returns the first whose method matches the HTTP method name ignoring case. With
   * duplicate endpoint paths, the operation descriptor can therefore come from a different entry
   * than the endpoint descriptor.
   */
  private static OperationDescriptor getOperationDescriptor(APIOperationModel operationModel,
                                                            ConnectorDescriptor connectorDescriptor) {
    return connectorDescriptor.getEndpoints().stream()
            .filter(x -> x.getPath().equalsIgnoreCase(operationModel.getPath()))
            .flatMap(x -> x.getOperations().stream())
            .filter(x -> x.getMethod().equalsIgnoreCase(operationModel.getHttpMethod().name()))
            .findFirst()
            .orElse(null);
  }

  public ConnectorOperation buildOperation(APIOperationModel apiOperationModel,
                                           EndPointDescriptor endPointDescriptor,
                                           OperationDescriptor operationDescriptor,
                                           ConnectorDescriptor connectorDescriptor)
      throws ModelGenerationException {

    // Starts empty for the URI parameters, then holds their internal names while query parameters
    // are built, then the URI and query names while headers are built. Header names are never
    // added because nothing is built after them.
    List<String> collisionNames = new LinkedList<>();

    List<Parameter> uriParameters = parameterBuilder
        .buildParameterList(apiOperationModel.getUriParamsModel(), operationDescriptor, collisionNames);
    collisionNames
        .addAll(uriParameters.stream().map(Parameter::getInternalName).collect(Collectors.toList()));
    List<Parameter> queryParameters = parameterBuilder.
        buildParameterList(apiOperationModel.getQueryParamsModel(), operationDescriptor, collisionNames);
    collisionNames.addAll(queryParameters.stream().map(Parameter::getInternalName).collect(Collectors.toList()));
    List<Parameter> headers = parameterBuilder
        .buildParameterList(apiOperationModel.getHeadersModel(), operationDescriptor, collisionNames);

    // The output type is built before the operation because its media type decides whether the
    // declared Accept header is kept.
    TypeDefinition outputTypeMetadata = buildOutputTypeMetadata(
        apiOperationModel,
        operationDescriptor,
        connectorDescriptor);

    // When the output type carries a media type, the first header whose external name is "accept"
    // (any case) is removed. Only that first match is removed, and headers must be a modifiable
    // list.
    if (outputTypeMetadata != null && outputTypeMetadata.getMediaType() != null) {
      headers.stream().filter(x -> x.getExternalName().equalsIgnoreCase("accept")).findFirst()
          .ifPresent(headers::remove);
    }

    // The input type is built here inside the argument list, after the parameters and the output
    // type, so failures in those earlier steps stop construction first.
    ConnectorOperation connectorOperation = new ConnectorOperation(
        buildOperationName(apiOperationModel, operationDescriptor),
        buildOperationDescription(apiOperationModel, operationDescriptor),
        apiOperationModel.getPath(),
        apiOperationModel.getHttpMethod(),
        uriParameters,
        queryParameters,
        headers,
        buildInputTypeMetadata(
            apiOperationModel,
            operationDescriptor,
            connectorDescriptor),
        outputTypeMetadata,
        securitySchemeBuilder
            .buildSecuritySchemes(
                apiOperationModel.getSecuritySchemesModel(),
                connectorDescriptor),
        buildAlternativeBaseUri(endPointDescriptor, operationDescriptor),
        buildPagination(operationDescriptor),
        buildSkipOutputTypeValidation(operationDescriptor),
        buildVoidOperation(operationDescriptor),
        buildQueryParamArrayFormat(connectorDescriptor, operationDescriptor),
        isOperationIgnoredInDescriptor(endPointDescriptor,
                                       operationDescriptor));

    // Sample data is set after construction from the operation descriptor alone; it is always
    // false when no descriptor matched.
    connectorOperation.setSampleData(buildSampleData(operationDescriptor));

    return connectorOperation;
  }

  /**
   * An explicit operation flag wins, whether true or false; the endpoint flag applies only when
   * the operation flag is null or no operation descriptor exists. For example, an ignored endpoint
   * with an operation set to ignored=false is not ignored, while the same endpoint with the
   * operation flag unset is ignored.
   */
  private boolean isOperationIgnoredInDescriptor(EndPointDescriptor endPointDescriptor, OperationDescriptor operationDescriptor) {
    boolean ignoredEndpoint = endPointDescriptor != null && endPointDescriptor.isIgnored() != null && endPointDescriptor.isIgnored();
    Boolean ignoredOperation = operationDescriptor != null ? operationDescriptor.isIgnored() : null;
    return (ignoredOperation != null && ignoredOperation) || (ignoredOperation == null && ignoredEndpoint);
  }

  // Search the query param format for the operation,
  // if it does not exists search for the global query param format,
  // in case that in connectorDescriptor neither exists returns QueryParamArrayFormat.MULTIMAP
  protected QueryParamArrayFormat buildQueryParamArrayFormat(ConnectorDescriptor connectorDescriptor, OperationDescriptor operationDescriptor) {
    // As in ConnectorModelBuilder, the value is upper-cased before valueOf, and a name that
    // matches no constant throws IllegalArgumentException.
    if(operationDescriptor != null && StringUtils.isNotBlank(operationDescriptor.getQueryParamArrayFormat())) {
      return QueryParamArrayFormat.valueOf(operationDescriptor.getQueryParamArrayFormat().toUpperCase());
    } else if(StringUtils.isNotBlank(connectorDescriptor.getQueryParamArrayFormat())) {
      return QueryParamArrayFormat.valueOf(connectorDescriptor.getQueryParamArrayFormat().toUpperCase());
    }
    return QueryParamArrayFormat.MULTIMAP;
  }

  /**
   * Returns null when no descriptor matched, leaving the setting unset rather than false;
   * buildVoidOperation follows the same rule.
   */
  private static Boolean buildSkipOutputTypeValidation(OperationDescriptor operationDescriptor) {
    return operationDescriptor != null ? operationDescriptor.getSkipOutputTypeValidation() : null;
  }

  private static Boolean buildVoidOperation(OperationDescriptor operationDescriptor) {
    return operationDescriptor != null ? operationDescriptor.getVoidOperation() : null;
  }

  private static String buildOperationName(APIOperationModel operationModel,
                                           OperationDescriptor operationDescriptor) {
    // A blank descriptor name falls back to the name from the API model; the description below
    // follows the same rule.
    if (operationDescriptor != null && StringUtils.isNotBlank(operationDescriptor.getName())) {
      return operationDescriptor.getName();
    }
    return operationModel.getName();
  }

  private static String buildOperationDescription(APIOperationModel operationModel,
                                                  OperationDescriptor operationDescriptor) {
    if (operationDescriptor != null && StringUtils.isNotBlank(operationDescriptor.getDescription())) {
      return operationDescriptor.getDescription();
    }
    return operationModel.getDescription();
  }

  private static String buildAlternativeBaseUri(EndPointDescriptor endPointDescriptor, OperationDescriptor operationDescriptor) {
    // The operation base URI overrides the endpoint one; null means the operation has no
    // alternative base URI.
    if (operationDescriptor != null && StringUtils.isNotBlank(operationDescriptor.getBaseUri())) {
      return operationDescriptor.getBaseUri();
    } else if (endPointDescriptor != null && StringUtils.isNotBlank(endPointDescriptor.getBaseUri())) {
      return endPointDescriptor.getBaseUri();
    }
    return null;
  }

  private static String buildPagination(OperationDescriptor operationDescriptor) {
    // Returns the pagination name from the descriptor as written, or null when it is absent or
    // blank.
    if (operationDescriptor != null && StringUtils.isNotBlank(operationDescriptor.getPagination())) {
      return operationDescriptor.getPagination();
    }
    return null;
  }

  private static boolean buildSampleData(OperationDescriptor operationDescriptor) {
    return operationDescriptor != null && SampleDataBuilderUtil.shouldHaveSampleData(operationDescriptor.getSampleDataDescriptor(), operationDescriptor.getMethod());
  }

  /**
   * Defaults are "" so that a missing descriptor goes through the same blank checks as an unset
   * value. Multipart parts are only taken from the descriptor's expects section and stay null when
   * it is absent.
   */
  private TypeDefinition buildInputTypeMetadata(APIOperationModel apiOperationModel,
                                                OperationDescriptor operationDescriptor,
                                                ConnectorDescriptor connectorDescriptor) throws ModelGenerationException {
    String descriptorInputMediaType = "";
    String descriptorInputTypeSchema = "";
    List<PartDescriptor> partDescriptors = null;
    if (operationDescriptor != null) {
      descriptorInputMediaType = operationDescriptor.getInputMediaType();
      descriptorInputTypeSchema = operationDescriptor.getInputTypeSchema();
      partDescriptors = operationDescriptor.getExpects() != null ? operationDescriptor.getExpects().getPart() : null;
    }
    return buildIOTypeMetadata(apiOperationModel.getInputMetadataModel(),
        connectorDescriptor.getDefaultInputMediaType(),
        descriptorInputMediaType,
        descriptorInputTypeSchema,
        partDescriptors);
  }

  /**
   * Same resolution as for input, except that parts never apply to output bodies.
   */
  private TypeDefinition buildOutputTypeMetadata(APIOperationModel apiOperationModel,
                                                 OperationDescriptor operationDescriptor,
                                                 ConnectorDescriptor connectorDescriptor) throws ModelGenerationException {
    String descriptorOutputMediaType = "";
    String descriptorOutputTypeSchema = "";
    if (operationDescriptor != null) {
      descriptorOutputMediaType = operationDescriptor.getOutputMediaType();
      descriptorOutputTypeSchema = operationDescriptor.getOutputTypeSchema();
    }
    return buildIOTypeMetadata(apiOperationModel.getOutputMetadataModel(),
        connectorDescriptor.getDefaultOutputMediaType(),
        descriptorOutputMediaType,
        descriptorOutputTypeSchema, null);
  }

  /**
   * The media type is taken from the operation descriptor, else from the connector-wide default,
   * and each value must parse with MediaType.valueOf. A non-blank descriptor schema takes
   * precedence over the API bodies. When no media type was given, the schema takes its media type
   * from the default API body, which requires at least one body. For example, a schema with no
   * media type set, used against JSON and XML bodies, is built as application/json.
   */
  private TypeDefinition buildIOTypeMetadata(List<APITypeModel> metadataModels,
                                             String descriptorGlobalMediaType,
                                             String descriptorMediaType,
                                             String descriptorTypeSchema,
                                             List<PartDescriptor> partDescriptors)
      throws ModelGenerationException {
    MediaType inputMediaType = null;

    if (StringUtils.isNotBlank(descriptorMediaType)) {
      inputMediaType = MediaType.valueOf(descriptorMediaType);
    } else if (StringUtils.isNotBlank(descriptorGlobalMediaType)) {
      inputMediaType = MediaType.valueOf(descriptorGlobalMediaType);
    }

    if (StringUtils.isNotBlank(descriptorTypeSchema)) {
      if (inputMediaType == null) {
        APITypeModel defaultApiTypeModel = getDefaultApiTypeModel(metadataModels);
        inputMediaType = defaultApiTypeModel.getMediaType();
      }
      return typeDefinitionBuilder.buildTypeDefinition(descriptorTypeSchema, inputMediaType);
    }

    // With no descriptor schema, the API bodies decide the type, constrained by the resolved media
    // type if any.
    return buildTypeMetadata(metadataModels, inputMediaType, partDescriptors);
  }

  private TypeDefinition buildTypeMetadata(List<APITypeModel> metadataModels,
                                           MediaType mediaType,
                                           List<PartDescriptor> partDescriptors)
      throws ModelGenerationException {
    // An operation with no bodies has no type definition, so null is returned.
    if (!metadataModels.isEmpty()) {
      boolean metadataModelsDefineMediaType = metadataModels.stream().anyMatch(x -> x.getMediaType() != null);
      if (metadataModelsDefineMediaType) {
        APITypeModel apiTypeModel;
        // Get api metadata model base on default or declared media type
        apiTypeModel = getDefaultApiTypeModel(metadataModels);
        // A requested media type must match a body exactly under MediaType.equals, which also
        // compares parameters such as charset. A mismatch throws ModelGenerationException instead
        // of falling back to the default body.
        if (mediaType != null) {
          apiTypeModel = getApiTypeModelByMediaType(metadataModels, mediaType);
          if (apiTypeModel == null) {
            throw new ModelGenerationException("Could not get body with media type from api spec: " + mediaType);
          }
        }
        return typeDefinitionBuilder.buildTypeDefinition(apiTypeModel, partDescriptors);
      } else {
        // None of the bodies declare a media type here, so both lookups in getDefaultApiTypeModel
        // fail and the first body is used. The resolved media type, possibly null, is passed
        // separately.
        APITypeModel apiTypeModel = getDefaultApiTypeModel(metadataModels);
        return typeDefinitionBuilder.buildTypeDefinition(apiTypeModel, partDescriptors, mediaType);
      }
    }
    return null;
  }

  /**
   * Preference order is application/json, then application/xml, then the first body in the list.
   * For example, bodies [text/plain, application/xml] give the XML one. An empty list makes get(0)
   * throw IndexOutOfBoundsException.
   */
  private static APITypeModel getDefaultApiTypeModel(List<APITypeModel> metadataModels) {
    APITypeModel apiTypeModel = null;
    apiTypeModel = getApiTypeModelByMediaType(metadataModels, MediaType.APPLICATION_JSON_TYPE);
    if (apiTypeModel == null) {
      apiTypeModel = getApiTypeModelByMediaType(metadataModels,
              MediaType.APPLICATION_XML_TYPE);
    }
    return apiTypeModel == null ? metadataModels.get(0) : apiTypeModel;
  }

  /**
   * Returns the first body whose non-null media type equals the given one, or null; bodies without
   * a media type never match.
   */
  private static APITypeModel getApiTypeModelByMediaType(List<APITypeModel> metadataModels,
                                                         MediaType mediaType) {
    return metadataModels.stream()
            .filter(x -> x.getMediaType() != null && x.getMediaType().equals(mediaType))
            .findFirst()
            .orElse(null);
  }

}
