package com.garletia.connectivity.rest.commons.internal.metadatamodel.handler;

import java.util.IdentityHashMap;
import java.util.Map;
import java.util.Optional;

import com.garletia.connectivity.rest.commons.internal.metadatamodel.RestJsonTypeLoaderConfiguration;

import org.everit.json.schema.ObjectSchema;
import org.mule.metadata.api.builder.ObjectTypeBuilder;

/**
 * State of one schema read: the loader configuration and the builder of each object schema seen so far, so that a
 * recursive reference reuses the builder instead of recursing for ever.
 */
public class ParsingContext {

  private final RestJsonTypeLoaderConfiguration configuration;
  private final Map<ObjectSchema, ObjectTypeBuilder> builders = new IdentityHashMap<>();

  public ParsingContext(RestJsonTypeLoaderConfiguration configuration) {
    this.configuration = configuration;
  }

  public RestJsonTypeLoaderConfiguration getConfiguration() {
    return configuration;
  }

  public void registerBuilder(ObjectSchema schema, ObjectTypeBuilder builder) {
    builders.put(schema, builder);
  }

  public Optional<ObjectTypeBuilder> getBuilder(ObjectSchema schema) {
    return Optional.ofNullable(builders.get(schema));
  }
}
