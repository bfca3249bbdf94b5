package com.garletia.connectivity.rest.commons.internal.metadatamodel.handler;

import java.util.HashMap;
import java.util.Map;

import org.everit.json.schema.Schema;
import org.mule.metadata.api.annotation.MetadataFormatPropertiesAnnotation;
import org.mule.metadata.api.builder.AbstractBuilder;
import org.mule.metadata.api.builder.BaseTypeBuilder;
import org.mule.metadata.api.builder.TypeBuilder;

/**
 * Turns one kind of JSON schema into a type builder.
 */
public interface SchemaHandler {

  String CUSTOM_FIELD_LOCATION = "customFieldLocation";
  String SUB_SCHEMA_LOCATION = "subSchemaLocation";

  boolean handles(Schema schema);

  TypeBuilder<?> handle(Schema schema, BaseTypeBuilder root, RestHandlerManager handlerManager, ParsingContext parsingContext);

  /**
   * The builders of the handlers record the schema location with {@link #trace}.
   */
  default void processTracing(Schema schema, AbstractBuilder<?, ?> typeBuilder, RestHandlerManager handlerManager,
                              ParsingContext parsingContext) {
    trace(schema, typeBuilder, parsingContext);
  }

  /**
   * Records the location of the schema on the type, as the loader configuration asks.
   */
  static void trace(Schema schema, AbstractBuilder<?, ?> typeBuilder, ParsingContext parsingContext) {
    Map<String, String> properties = new HashMap<>();
    if (parsingContext.getConfiguration().isTraceCustomFieldLocation() && schema.getSchemaLocation() != null) {
      properties.put(CUSTOM_FIELD_LOCATION, schema.getSchemaLocation());
    }
    if (parsingContext.getConfiguration().isTraceSubSchemaLocation() && schema.getSchemaLocation() != null) {
      properties.put(SUB_SCHEMA_LOCATION, schema.getSchemaLocation());
    }
    if (!properties.isEmpty()) {
      typeBuilder.with(new MetadataFormatPropertiesAnnotation(properties));
    }
  }
}
