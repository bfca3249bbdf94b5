/*
 * Maps a JSON boolean schema to a Mule boolean type built from the root builder.
 */
package com.garletia.connectivity.rest.commons.internal.metadatamodel.handler;

import org.everit.json.schema.BooleanSchema;
import org.everit.json.schema.Schema;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.BooleanTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;

public class BooleanHandler implements SchemaHandler {

    @Override
    public boolean handles(Schema schema) {
        return schema instanceof BooleanSchema;
    }

    @Override
    public TypeBuilder<?> handle(Schema schema, BaseTypeBuilder root, RestHandlerManager handlerManager, ParsingContext parsingContext) {
        BooleanTypeBuilder booleanTypeBuilder = root.booleanType();
        // The builder is passed through processTracing before it is returned, so the caller gets
        // it with whatever that shared step adds.
        processTracing(schema, booleanTypeBuilder, handlerManager, parsingContext);
        return booleanTypeBuilder;
    }
}
