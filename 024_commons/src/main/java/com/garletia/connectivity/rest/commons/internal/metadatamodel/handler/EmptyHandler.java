/*
 * Maps an everit EmptySchema, which accepts any JSON value, to a Mule any type built from the root
 * builder. The builder is passed through the shared processTracing step before it is returned.
 */
package com.garletia.connectivity.rest.commons.internal.metadatamodel.handler;

import org.everit.json.schema.EmptySchema;
import org.everit.json.schema.Schema;
import org.mule.metadata.api.builder.AnyTypeBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;

public class EmptyHandler implements SchemaHandler {

    @Override
    public boolean handles(Schema schema) {
        return schema instanceof EmptySchema;
    }

    @Override
    public TypeBuilder<?> handle(Schema schema, BaseTypeBuilder root, RestHandlerManager handlerManager, ParsingContext parsingContext) {
        AnyTypeBuilder anyTypeBuilder = root.anyType();
        processTracing(schema, anyTypeBuilder, handlerManager, parsingContext);
        return anyTypeBuilder;
    }
}
