/*
 * Turns parsed API type models into connector TypeDefinition objects, picking the concrete kind
 * from the model's type definition class and recursing for array items and union members. Schemas
 * come from a ConnectorTypeSchemaBuilder over the shared TypeSchemaPool. Multipart parts go to a
 * ConnectorParameterBuilder, which receives this builder. A second entry point builds an object
 * type straight from a raw schema string, inferring the media type when none is given.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder;

import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;
import com.garletia.connectivity.rest.sdk.exception.ModelGenerationException;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.parameter.PartParameter;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.ArrayTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.EmptyTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.MultipartTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.ObjectTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.PrimitiveTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.UnionTypeDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.TypeSchema;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.schema.XmlTypeSchema;
import com.garletia.connectivity.rest.sdk.internal.descriptor.model.PartDescriptor;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIParameterModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APIPrimitiveTypeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.model.APITypeModel;
import com.garletia.connectivity.rest.sdk.internal.webapi.parser.TypeSchemaPool;

import java.util.ArrayList;
import java.util.List;

import javax.ws.rs.core.MediaType;

public class ConnectorTypeDefinitionBuilder {

    private final ConnectorTypeSchemaBuilder typeSchemaBuilder;
    private final ConnectorParameterBuilder parameterBuilder;

    public ConnectorTypeDefinitionBuilder(TypeSchemaPool typeSchemaPool) {
        this.typeSchemaBuilder = new ConnectorTypeSchemaBuilder(typeSchemaPool);
        // typeSchemaBuilder is assigned first, so it is already set when this partly constructed
        // builder is handed to the parameter builder.
        this.parameterBuilder = new ConnectorParameterBuilder(this);
    }

    public TypeDefinition buildTypeDefinition(APITypeModel apiTypeModel, List<PartDescriptor> partDescriptors) throws ModelGenerationException {
        // Uses the model's own media type; partDescriptors may be null and is only consulted for
        // multipart types.
        return buildTypeDefinition(apiTypeModel, partDescriptors, apiTypeModel.getMediaType());
    }

    public TypeDefinition buildTypeDefinition(APITypeModel apiTypeModel, List<PartDescriptor> partDescriptors, MediaType mediaType) throws ModelGenerationException {
        // The schema, enum values and example are built before the class check, so the schema
        // builder runs even when this method later returns null.
        final TypeDefinition.Builder typeDefinitionBuilder = TypeDefinition.builder(mediaType,
                typeSchemaBuilder.buildTypeSchema(apiTypeModel.getAPITypeSchemaModel()),
                apiTypeModel.getEnumValues(), apiTypeModel.getExample());

        // Blank or null display names and descriptions are skipped, leaving the builder's values
        // untouched.
        if (RestSdkUtils.isNotBlank(apiTypeModel.getDisplayName())) {
            typeDefinitionBuilder.withDisplayName(apiTypeModel.getDisplayName());
        }

        if (RestSdkUtils.isNotBlank(apiTypeModel.getDescription())) {
            typeDefinitionBuilder.withDescription(apiTypeModel.getDescription());
        }

        Class<?> typeDefinitionClass = apiTypeModel.getTypeDefinitionClass();
        // A model with no type definition class yields no type at all rather than an error.
        if (typeDefinitionClass == null) {
            return null;
        }

        if (typeDefinitionClass.equals(EmptyTypeDefinition.class)) {
            return typeDefinitionBuilder.buildEmptyTypeDefinition();
        }

        if (typeDefinitionClass.equals(PrimitiveTypeDefinition.class)) {
            return typeDefinitionBuilder
                    .buildPrimitiveTypeDefinition(buildPrimitiveType(apiTypeModel.getPrimitiveTypeModel()));
        }

        if (typeDefinitionClass.equals(ObjectTypeDefinition.class)) {
            return typeDefinitionBuilder.buildObjectTypeDefinition();
        }

        if (typeDefinitionClass.equals(ArrayTypeDefinition.class)) {
            // Items keep their own media type and inherit the outer one only when they have none;
            // e.g. an array under application/json whose inner type has no media type builds its
            // items as application/json. Part descriptors are not passed down to the item.
            final MediaType innerMediaType = apiTypeModel.getInnerType().getMediaType() != null ? apiTypeModel.getInnerType().getMediaType() : mediaType;
            return typeDefinitionBuilder
                    .buildArrayType(buildTypeDefinition(apiTypeModel.getInnerType(), null, innerMediaType));
        }

        if (typeDefinitionClass.equals(UnionTypeDefinition.class)) {
            final List<TypeDefinition> unionTypes = new ArrayList<>();
            for (APITypeModel typeModel : apiTypeModel.getUnionTypes()) {
                // Union members always take the outer media type, unlike array items, and a member
                // that builds to null is still added to the list.
                TypeDefinition typeDefinition = buildTypeDefinition(typeModel, null, mediaType);
                unionTypes.add(typeDefinition);
            }
            return typeDefinitionBuilder
                    .buildUnionTypeDefinition(unionTypes);
        }

        if (typeDefinitionClass.equals(MultipartTypeDefinition.class)) {
            final List<PartParameter> parts = new ArrayList<>();
            for (APIParameterModel apiParameterModel : apiTypeModel.getParts()) {
                // A part's descriptor is the first one whose part name equals the part's external
                // name; with no match or no descriptor list it stays null.
                PartDescriptor partDescriptor = null;
                if (partDescriptors != null) {
                    partDescriptor = partDescriptors.stream().filter(x -> x.getPartName().equals(apiParameterModel.getExternalName())).findFirst().orElse(null);
                }
                PartParameter partParameter = parameterBuilder.buildPartParameter(apiParameterModel, partDescriptor);
                parts.add(partParameter);
            }
            return typeDefinitionBuilder.buildMultipartTypeDefinition(parts);
        }

        // Any other type definition class is not handled and yields null.
        return null;
    }

    /**
     * Always yields an object type with no enum values or example. A null media type is inferred
     * from the schema: an XmlTypeSchema gives application/xml, anything else application/json.
     */
    public TypeDefinition buildTypeDefinition(String rawSchema, MediaType mediaType) throws ModelGenerationException {
        TypeSchema typeSchema = typeSchemaBuilder.buildTypeSchema(rawSchema);
        if (mediaType == null) {
            mediaType = typeSchema instanceof XmlTypeSchema ? MediaType.APPLICATION_XML_TYPE : MediaType.APPLICATION_JSON_TYPE;
        }
        return TypeDefinition.builder(mediaType, typeSchema, null, null).buildObjectTypeDefinition();
    }

    /**
     * Unwraps the primitive kind held by the model.
     */
    private PrimitiveTypeDefinition.PrimitiveType buildPrimitiveType(APIPrimitiveTypeModel primitiveTypeModel) {
        return primitiveTypeModel.getPrimitiveType();
    }
}
