/*
 * Maps a JSON enum schema to a Mule string type limited to the enum's values, and copies the
 * schema id onto it when one is set.
 */
package com.garletia.connectivity.rest.commons.internal.metadatamodel.handler;

import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import java.util.Set;

import org.everit.json.schema.EnumSchema;
import org.everit.json.schema.Schema;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.StringTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;

public class EnumHandler implements SchemaHandler {

    @Override
    public boolean handles(Schema schema) {
        return schema instanceof EnumSchema;
    }

    @Override
    public TypeBuilder<?> handle(Schema schema, BaseTypeBuilder root, RestHandlerManager handlerManager, ParsingContext parsingContext) {
        EnumSchema enumSchema = (EnumSchema) schema;
        StringTypeBuilder enumMetadataBuilder = root.stringType();
        // processTracing runs before the enum values and id are applied to the same builder.
        processTracing(schema, enumMetadataBuilder, handlerManager, parsingContext);
        Set<Object> possibleValues = enumSchema.getPossibleValues();
        // Every possible value, whatever its JSON type, becomes a string via
        // RestSdkUtils.stringValue, because the result is always a string type.
        String[] stringValues = possibleValues.stream().map(RestSdkUtils::stringValue).toArray(String[]::new);
        enumMetadataBuilder.enumOf(stringValues);
        // The id is set only when the schema declares one; otherwise the builder is left without
        // an id.
        if (schema.getId() != null) {
            enumMetadataBuilder.id(schema.getId());
        }
        return enumMetadataBuilder;
    }
}
