/*
 * Collects the dynamic schemas declared on an operation's input and output types. For each side,
 * from picks one type model: the first JSON model, else the last XML model, else the first model.
 * A schema on that type, or on an array's item type, becomes the whole-body request or response.
 * Schemas on an object's direct properties become per-field entries. Either body schema may be
 * null and either field list may be empty; hasRequestToProcess and hasResponseToProcess tell the
 * processor whether a side needs any work.
 */
package com.garletia.connectivity.rest.sdk.descgen.extensions.customfields;

import com.garletia.amf.loader.ExtensionLoader;
import com.garletia.connectivity.rest.sdk.descgen.InvalidVendorExtension;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APIType;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.type.APITypeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFOperationModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.amf.AMFTypeModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.ws.rs.core.MediaType;

public class DynamicSchemas {
    private final DynamicSchema request;
    private final DynamicSchema response;
    private final List<FieldDynamicSchema> requestFields;
    private final List<FieldDynamicSchema> responseFields;

    DynamicSchemas(DynamicSchema request, DynamicSchema response, List<FieldDynamicSchema> requestFields,
            List<FieldDynamicSchema> responseFields) {
        this.request = request;
        this.response = response;
        this.requestFields = requestFields;
        this.responseFields = responseFields;
    }

    public DynamicSchema getRequest() {
        return request;
    }

    public DynamicSchema getResponse() {
        return response;
    }

    public List<FieldDynamicSchema> getRequestFields() {
        return requestFields;
    }

    public List<FieldDynamicSchema> getResponseFields() {
        return responseFields;
    }

    public boolean hasRequestToProcess() {
        return Objects.nonNull(request) || !requestFields.isEmpty();
    }

    public boolean hasResponseToProcess() {
        return Objects.nonNull(response) || !responseFields.isEmpty();
    }

    /**
     * resolveSchemas fills the field lists in place, so each list starts empty and ends up holding
     * only the fields that declared a schema.
     */
    public static DynamicSchemas from(AMFOperationModel apiOperationModel, ExtensionLoader loader) {
        List<FieldDynamicSchema> requestFields = new ArrayList<>();
        List<FieldDynamicSchema> responseFields = new ArrayList<>();
        final DynamicSchema request = resolveSchemas(apiOperationModel.getInputMetadataModel(),
                loader, requestFields);
        final DynamicSchema response = resolveSchemas(apiOperationModel.getOutputMetadataModel(),
                loader, responseFields);
        return new DynamicSchemas(request, response, requestFields, responseFields);
    }

    /**
     * Returns null when the side has no type models. Property schemas are gathered only for object
     * types and only one level deep. A schema placed on an array itself is rejected by
     * loadDynamicSchema, so for arrays only a schema on the item type is accepted as the body
     * schema.
     */
    private static DynamicSchema resolveSchemas(List<APITypeModel> typeModels, ExtensionLoader loader,
            List<FieldDynamicSchema> fields) {
        final AMFTypeModel amfInput = (AMFTypeModel) resolveApyTypeModel(typeModels).orElse(null);
        if (amfInput == null) return null;
        if (amfInput.getApiType() == APIType.OBJECT_TYPE) {
            amfInput.getObjectProperties()
                    .forEach((fieldName, value) -> loadDynamicSchema(((AMFTypeModel) value), loader)
                            .ifPresent(schema -> fields.add(new FieldDynamicSchema(fieldName, schema))));
        }

        // fall back to the item type when the schema is an array
        return loadDynamicSchema(amfInput, loader).orElseGet(() -> {
            if (amfInput.getApiType() != APIType.ARRAY) return null;
            final AMFTypeModel innerType = amfInput.getInnerType();
            if (innerType == null) return null;
            return loadDynamicSchema(innerType, loader).orElse(null);
        });
    }

    /**
     * The filter never drops a schema: it either keeps it or throws. A schema on any type other
     * than an object or an empty type is therefore an error at the schema's location, for example
     * a schema on a string property.
     */
    private static Optional<DynamicSchema> loadDynamicSchema(AMFTypeModel type, ExtensionLoader loader) {
        return loader.extend(type.graph(), DynamicSchemaExtendedRoot.class).getDynamicSchema()
                .filter(ds -> {
                    if (type.getApiType() != APIType.OBJECT_TYPE && type.getApiType() != APIType.EMPTY) {
                        throw new InvalidVendorExtension("Dynamic schemas can not be set in schemas with type '" + type.getApiType() + "' (only in objects).", ds.getLocation());
                    }
                    return true;
                });
    }

    Optional<DynamicSchema> getRequestDynamicSchema() {
        return Optional.ofNullable(request);
    }

    Optional<DynamicSchema> getResponseDynamicSchema() {
        return Optional.ofNullable(response);
    }

    /**
     * Returns a JSON model as soon as one is found; otherwise it keeps the last XML model seen, or
     * the first model if neither media type appears. With [text/plain, application/xml] the XML
     * model is chosen.
     */
    private static Optional<APITypeModel> resolveApyTypeModel(List<APITypeModel> typeModels) {
        if (typeModels.isEmpty()) {
            return Optional.empty();
        }
        APITypeModel selectedModel = typeModels.get(0);
        for (APITypeModel model : typeModels) {
            final MediaType mediaType = model.getMediaType();
            if (mediaType.equals(MediaType.APPLICATION_JSON_TYPE)) {
                return Optional.of(model);
            }
            if (mediaType.equals(MediaType.APPLICATION_XML_TYPE)) {
                selectedModel = model;
            }
        }
        return Optional.of(selectedModel);
    }

    /**
     * Pairs an object property's name with the schema declared on that property.
     */
    static class FieldDynamicSchema {
        final String fieldName;
        final DynamicSchema dynamicSchema;

        FieldDynamicSchema(String fieldName, DynamicSchema dynamicSchema) {
            this.fieldName = fieldName;
            this.dynamicSchema = dynamicSchema;
        }
    }
}
