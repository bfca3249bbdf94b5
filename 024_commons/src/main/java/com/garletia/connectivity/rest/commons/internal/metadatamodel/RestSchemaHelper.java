package com.garletia.connectivity.rest.commons.internal.metadatamodel;

import java.net.URI;

import org.everit.json.schema.Schema;
import org.everit.json.schema.loader.SchemaLoader;
import org.json.JSONObject;

/**
 * Reads a JSON schema document into an everit {@link Schema}; relative references resolve against the base URI.
 */
public final class RestSchemaHelper {

  private RestSchemaHelper() {}

  public static Schema generateSchema(JSONObject rawSchema, URI baseURI) {
    SchemaLoader.SchemaLoaderBuilder loader = SchemaLoader.builder().schemaJson(rawSchema).draftV7Support();
    if (baseURI != null) {
      loader.resolutionScope(baseURI);
    }
    return loader.build().load().build();
  }
}
