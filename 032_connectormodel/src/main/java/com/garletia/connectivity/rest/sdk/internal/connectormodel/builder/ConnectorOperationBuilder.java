/*
 * Converts each operation of a parsed API model into a ConnectorOperation, overlaying settings
 * from a connector descriptor. buildOperations walks the model's operations and looks up the
 * matching endpoint and operation descriptor by case-insensitive path and HTTP method, then hands
 * them to buildOperation. buildOperation assembles parameters, input and output type definitions,
 * security schemes, naming, base URI, pagination and flags, and then attaches sample data. Where
 * both are present, non-blank descriptor values win over the API model, and operation-level
 * settings win over endpoint- or connector-level ones. Every helper builder is created once per
 * instance, and the parameter and security builders share one type-definition builder backed by
 * the given TypeSchemaPool.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.QueryParamArrayFormat;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.TypeSchemaPool;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.resolver.sampledata.ConnectorSampleDataBuilder;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.OperationDisplayNameExpressionHandler;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.dw.OperationIdentifierExpressionHandler;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.pagination.Pagination;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.Parameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.ConnectorDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.EndPointDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.OperationDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PartDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.resolvers.ResolverExpressionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.sampledata.SampleDataDefinitionDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APITypeModel;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;

import org.apache.commons.lang3.StringUtils;

public class ConnectorOperationBuilder {

    /**
     * Shared with the parameter and security-scheme builders, and also used directly by the
     * input/output metadata methods below.
     */
    private final ConnectorTypeDefinitionBuilder typeDefinitionBuilder;
    private final ConnectorParameterBuilder parameterBuilder;
    private final ConnectorSecuritySchemeBuilder securitySchemeBuilder;
    private final ConnectorSampleDataBuilder sampleDataBuilder;

    /**
     * The type-definition builder is created first because the parameter and security-scheme
     * builders are handed that same instance.
     */
    public ConnectorOperationBuilder(TypeSchemaPool typeSchemaPool) {
        this.typeDefinitionBuilder = new ConnectorTypeDefinitionBuilder(typeSchemaPool);
        this.parameterBuilder = new ConnectorParameterBuilder(typeDefinitionBuilder);
        this.securitySchemeBuilder = new ConnectorSecuritySchemeBuilder(typeDefinitionBuilder);
        this.sampleDataBuilder = new ConnectorSampleDataBuilder();
    }

    /**
     * Returns one operation per API operation, in the model's order. Operations marked ignored in
     * the descriptor are still built and carry the ignored flag. When no descriptor matches, null
     * endpoint and operation descriptors are passed on and defaults apply.
     */
    public List<ConnectorOperation> buildOperations(APIModel apiModel, ConnectorDescriptor connectorDescriptor,
                                                    List<Pagination> paginations,
                                                    OperationIdentifierExpressionHandler operationIdentifierExpressionHandler,
                                                    OperationDisplayNameExpressionHandler operationDisplayNameExpressionHandler) throws ModelGenerationException {
        List<ConnectorOperation> operations = new ArrayList<>();

        for (APIOperationModel op : apiModel.getOperationsModel()) {
            operations.add(buildOperation(op, getEndpointDescriptor(op, connectorDescriptor),
                    getOperationDescriptor(op, connectorDescriptor), connectorDescriptor,
                    paginations, operationIdentifierExpressionHandler, operationDisplayNameExpressionHandler));
        }

        return operations;
    }

    /**
     * Returns the first endpoint whose path equals the operation path ignoring case, or null. Only
     * case is relaxed, so "/Users" matches "/users" but "/users/" does not.
     */
    private static EndPointDescriptor getEndpointDescriptor(APIOperationModel operationModel, ConnectorDescriptor connectorDescriptor) {
        return connectorDescriptor.getEndpoints().stream()
                .filter(x -> x.getPath().equalsIgnoreCase(operationModel.getPath()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Searches the operations of every endpoint with a matching path, not only the first one, and
     * returns the first whose method matches ignoring case. If two endpoints share a path, the
     * result can come from an endpoint other than the one getEndpointDescriptor returns.
     */
    private static OperationDescriptor getOperationDescriptor(APIOperationModel operationModel, ConnectorDescriptor connectorDescriptor) {
        return connectorDescriptor.getEndpoints().stream()
                .filter(x -> x.getPath().equalsIgnoreCase(operationModel.getPath()))
                .flatMap(x -> x.getOperations().stream())
                .filter(x -> x.getMethod().equalsIgnoreCase(operationModel.getHttpMethod()))
                .findFirst()
                .orElse(null);
    }

    /**
     * Any descriptor may be null, but connectorDescriptor and both handlers are dereferenced
     * unconditionally below and must be non-null.
     */
    public ConnectorOperation buildOperation(APIOperationModel apiOperationModel,
                                             EndPointDescriptor endPointDescriptor,
                                             OperationDescriptor operationDescriptor,
                                             ConnectorDescriptor connectorDescriptor,
                                             List<Pagination> paginations,
                                             OperationIdentifierExpressionHandler operationIdentifierExpressionHandler,
                                             OperationDisplayNameExpressionHandler operationDisplayNameExpressionHandler) throws ModelGenerationException {
        // The URI, query and header lists are each built from their own section of the API model,
        // all with the same operation descriptor.
        List<Parameter> uriParameters = parameterBuilder.buildParameterList(apiOperationModel.getUriParamsModel(), operationDescriptor);
        List<Parameter> queryParameters = parameterBuilder.buildParameterList(apiOperationModel.getQueryParamsModel(), operationDescriptor);
        List<Parameter> headers = parameterBuilder.buildParameterList(apiOperationModel.getHeadersModel(), operationDescriptor);

        // Built ahead of the constructor call because its media type decides whether an Accept
        // header parameter is kept.
        TypeDefinition outputTypeMetadata = buildOutputTypeMetadata(apiOperationModel, operationDescriptor, connectorDescriptor);
        // Once the output type carries a media type, a user-supplied Accept header is dropped.
        // Only the first header whose external name equals "accept" ignoring case is removed,
        // which relies on buildParameterList returning a list that supports remove.
        if (outputTypeMetadata != null && outputTypeMetadata.getMediaType() !=  null) {
            headers.stream().filter(x -> x.getExternalName().equalsIgnoreCase("accept"))
                    .findFirst()
                    .ifPresent(headers::remove);
        }

        // The parsed enum feeds both the operation and the display-name handler, which receives
        // method.name() rather than the raw method string.
        final HTTPMethod method = HTTPMethod.fromString(apiOperationModel.getHttpMethod());

        // Arguments are positional and must follow the constructor's order. The input type is
        // built here, after the output type. The final argument is the ignored flag.
        final ConnectorOperation operation = new ConnectorOperation(buildOperationIdentifier(apiOperationModel, operationIdentifierExpressionHandler),
                buildOperationName(apiOperationModel, operationDescriptor, method, operationDisplayNameExpressionHandler),
                buildOperationDescription(apiOperationModel, operationDescriptor),
                apiOperationModel.getPath(), method, uriParameters,
                queryParameters, headers, buildInputTypeMetadata(apiOperationModel, operationDescriptor, connectorDescriptor), outputTypeMetadata,
                securitySchemeBuilder.buildSecuritySchemes(apiOperationModel.getSecuritySchemesModel(), connectorDescriptor),
                buildAlternativeBaseUri(endPointDescriptor, operationDescriptor),
                buildPagination(operationDescriptor, paginations),
                buildSkipOutputTypeValidation(operationDescriptor),
                buildVoidOperation(operationDescriptor),
                buildQueryParamArrayFormat(connectorDescriptor, operationDescriptor), isOperationIgnoredInDescriptor(endPointDescriptor, operationDescriptor));

        // Sample data is attached after construction because the sample-data builder is given the
        // finished operation. The descriptor expression is null when there is no operation
        // descriptor.
        operation.setSampleData(sampleDataBuilder.buildSampleData(getSampleDataExpressionDescriptor(operationDescriptor), operation,null));
        return operation;
    }

    private ResolverExpressionDescriptor<SampleDataDefinitionDescriptor> getSampleDataExpressionDescriptor(OperationDescriptor operationDescriptor) {
        return operationDescriptor != null ? operationDescriptor.getSampleDataExpressionDescriptor() : null;
    }

    /**
     * An operation-level flag, whether true or false, overrides the endpoint. The endpoint flag is
     * used only when the operation flag is null or there is no operation descriptor. Example:
     * endpoint true with operation false gives false; endpoint true with operation null gives
     * true.
     */
    private boolean isOperationIgnoredInDescriptor(EndPointDescriptor endPointDescriptor, OperationDescriptor operationDescriptor) {
        final boolean ignoredEndpoint = endPointDescriptor != null && endPointDescriptor.isIgnored() != null && endPointDescriptor.isIgnored();

        final Boolean ignoredOperation = operationDescriptor != null ? operationDescriptor.isIgnored() : null;

        return (ignoredOperation != null && ignoredOperation) || (ignoredOperation == null && ignoredEndpoint);
    }

    /**
     * Precedence is operation, then connector, then MULTIMAP. The text is upper-cased before
     * valueOf, so "multimap" resolves, but a name matching no constant throws
     * IllegalArgumentException.
     */
    protected QueryParamArrayFormat buildQueryParamArrayFormat(ConnectorDescriptor connectorDescriptor, OperationDescriptor operationDescriptor) {
        if (operationDescriptor != null && StringUtils.isNotBlank(operationDescriptor.getQueryParamArrayFormat()))
            return QueryParamArrayFormat.valueOf(operationDescriptor.getQueryParamArrayFormat().toUpperCase());
        else if (StringUtils.isNotBlank(connectorDescriptor.getQueryParamArrayFormat()))
            return QueryParamArrayFormat.valueOf(connectorDescriptor.getQueryParamArrayFormat().toUpperCase());
        else
            return QueryParamArrayFormat.MULTIMAP;
    }

    /**
     * Null means the operation descriptor is missing or does not set the flag, which is distinct
     * from an explicit false.
     */
    private static Boolean buildSkipOutputTypeValidation(OperationDescriptor operationDescriptor) {
        return operationDescriptor != null ? operationDescriptor.getSkipOutputTypeValidation() : null;
    }

    /**
     * Same tri-state convention as buildSkipOutputTypeValidation.
     */
    private static Boolean buildVoidOperation(OperationDescriptor operationDescriptor) {
        return operationDescriptor != null ? operationDescriptor.getVoidOperation() : null;
    }

    /**
     * The identifier always comes from the handler and is never read from the descriptor. The
     * handler receives the raw HTTP method string from the API model.
     */
    private String buildOperationIdentifier(APIOperationModel apiOperationModel,
                                            OperationIdentifierExpressionHandler operationIdentifierExpressionHandler) {
        return operationIdentifierExpressionHandler.evaluate(apiOperationModel.getOperationId(),
                apiOperationModel.getHttpMethod(),
                apiOperationModel.getPath());
    }

    /**
     * A non-blank descriptor display name is used verbatim. Otherwise the handler derives the name
     * from the operation id, the enum method name, the path and the summary.
     */
    private static String buildOperationName(APIOperationModel operationModel, OperationDescriptor operationDescriptor, HTTPMethod method, OperationDisplayNameExpressionHandler operationDisplayNameExpressionHandler) {
        if (operationDescriptor != null && StringUtils.isNotBlank(operationDescriptor.getDisplayName())) {
            return operationDescriptor.getDisplayName();
        } else {
            return operationDisplayNameExpressionHandler.evaluate(operationModel.getOperationId(), method.name(), operationModel.getPath(), operationModel.getSummary());
        }
    }

    /**
     * A blank descriptor description falls back to the API model's description, which is returned
     * as-is.
     */
    private static String buildOperationDescription(APIOperationModel operationModel, OperationDescriptor operationDescriptor) {
        if (operationDescriptor != null && StringUtils.isNotBlank(operationDescriptor.getDescription())) {
            return operationDescriptor.getDescription();
        } else {
            return operationModel.getDescription();
        }
    }

    /**
     * Operation base URI first, then endpoint base URI. Null means the operation has no
     * alternative base URI.
     */
    private static String buildAlternativeBaseUri(EndPointDescriptor endPointDescriptor, OperationDescriptor operationDescriptor) {
        if (operationDescriptor != null && StringUtils.isNotBlank(operationDescriptor.getBaseUri())) {
            return operationDescriptor.getBaseUri();
        }
        if (endPointDescriptor != null && StringUtils.isNotBlank(endPointDescriptor.getBaseUri())) {
            return endPointDescriptor.getBaseUri();
        }
        return null;
    }

    /**
     * Matches the descriptor's pagination name exactly and case-sensitively against the supplied
     * paginations. An unknown name yields null, the same as having no pagination.
     */
    private static Pagination buildPagination(OperationDescriptor operationDescriptor, List<Pagination> paginations) {
        if (operationDescriptor != null && StringUtils.isNotBlank(operationDescriptor.getPagination())) {
            return paginations.stream().filter(x -> x.getName().equals(operationDescriptor.getPagination()))
                    .findFirst()
                    .orElse(null);
        }
        return null;
    }

    /**
     * Besides media type and schema, the input side also gathers multipart part descriptors from
     * the descriptor's expects section. The connector's default input media type is the fallback.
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
            // Parts stay null when the descriptor has no expects section.
            partDescriptors = operationDescriptor.getExpects() != null ? operationDescriptor.getExpects().getPart() : null;
        }

        return buildIOTypeMetadata(
                apiOperationModel.getInputMetadataModel(),
                connectorDescriptor.getDefaultInputMediaType(),
                descriptorInputMediaType,
                descriptorInputTypeSchema,
                partDescriptors
        );
    }

    /**
     * Mirrors buildInputTypeMetadata, with the connector's default output media type and no part
     * descriptors.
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

        return buildIOTypeMetadata(
                apiOperationModel.getOutputMetadataModel(),
                connectorDescriptor.getDefaultOutputMediaType(),
                descriptorOutputMediaType,
                descriptorOutputTypeSchema,
                null
        );
    }

    /**
     * The media type comes from the operation descriptor, otherwise from the connector default.
     * MediaType.valueOf throws IllegalArgumentException on malformed text. A non-blank descriptor
     * schema replaces the API model's types entirely; otherwise the API model decides.
     */
    private TypeDefinition buildIOTypeMetadata(List<APITypeModel> metadataModels,
                                               String descriptorGlobalMediaType,
                                               String descriptorMediaType,
                                               String descriptorTypeSchema,
                                               List<PartDescriptor> partDescriptors
    ) throws ModelGenerationException {

        MediaType inputMediaType = null;
        if (StringUtils.isNotBlank(descriptorMediaType)) {
            inputMediaType = MediaType.valueOf(descriptorMediaType);
        } else if (StringUtils.isNotBlank(descriptorGlobalMediaType)) {
            inputMediaType = MediaType.valueOf(descriptorGlobalMediaType);
        }

        if (StringUtils.isNotBlank(descriptorTypeSchema)) {

            // Without a configured media type, the schema borrows one from the API model: JSON,
            // then XML, then the first entry. With an empty model list, get(0) inside
            // getDefaultApiTypeModel throws IndexOutOfBoundsException.
            if (inputMediaType == null) {
                final APITypeModel defaultApiTypeModel = getDefaultApiTypeModel(metadataModels);
                inputMediaType = defaultApiTypeModel.getMediaType();
            }

            return typeDefinitionBuilder.buildTypeDefinition(
                    descriptorTypeSchema,
                    inputMediaType
            );
        }

        return buildTypeMetadata(metadataModels, inputMediaType, partDescriptors);
    }

    /**
     * An empty model list means no body and returns null. If any model declares a media type, a
     * requested media type must match one exactly; otherwise JSON, XML or the first model is used.
     */
    private TypeDefinition buildTypeMetadata(List<APITypeModel> metadataModels,
                                             MediaType mediaType, List<PartDescriptor> partDescriptors) throws ModelGenerationException {
        if (!metadataModels.isEmpty()) {

            boolean metadataModelsDefineMediaType = metadataModels.stream().anyMatch(x -> x.getMediaType() != null);

            if (metadataModelsDefineMediaType) {

                APITypeModel apiTypeModel = getDefaultApiTypeModel(metadataModels);

                if (mediaType != null) {
                    // MediaType equality also compares parameters, so
                    // "application/json;charset=utf-8" does not select a model declared as plain
                    // "application/json", and this throws.
                    apiTypeModel = getApiTypeModelByMediaType(metadataModels, mediaType);
                    if (apiTypeModel == null) {
                        throw new ModelGenerationException("Could not get body with media type from api spec: " + mediaType);
                    }
                }

                return typeDefinitionBuilder.buildTypeDefinition(apiTypeModel, partDescriptors);

            } else {
                // No model declares a media type, so the JSON and XML lookups fail and the first
                // model is chosen. The requested media type, possibly null, is passed along
                // instead.
                final APITypeModel apiTypeModel = getDefaultApiTypeModel(metadataModels);
                return typeDefinitionBuilder.buildTypeDefinition(apiTypeModel, partDescriptors, mediaType);
            }

        }
        return null;
    }

    /**
     * Preference order is JSON, then XML, then the first entry. Example: [text/plain,
     * application/xml] gives the XML model, and [text/plain, text/csv] gives text/plain.
     */
    private static APITypeModel getDefaultApiTypeModel(List<APITypeModel> metadataModels) {
        APITypeModel apiTypeModel = getApiTypeModelByMediaType(metadataModels, MediaType.APPLICATION_JSON_TYPE);
        if (apiTypeModel == null) {
            apiTypeModel = getApiTypeModelByMediaType(metadataModels, MediaType.APPLICATION_XML_TYPE);
        }
        return apiTypeModel == null ? metadataModels.get(0) : apiTypeModel;
    }

    /**
     * Models without a media type are skipped. Returns the first equal match, or null.
     */
    private static APITypeModel getApiTypeModelByMediaType(List<APITypeModel> metadataModels, MediaType mediaType) {
        return metadataModels.stream()
                .filter(x -> x.getMediaType() != null && x.getMediaType().equals(mediaType))
                .findFirst().orElse(null);
    }
}
