/*
 * Turns a JSON schema, read from a file or from a string, into a Mule MetadataType. Each load call
 * asks the JsonSchemaLoader chosen at construction to parse the schema. It hands the resulting
 * Schema to a RestHandlerManager together with a new ParsingContext that carries the
 * configuration. It then adds the optional type alias and builds the type. Subclasses can swap in
 * another handler manager by overriding createRestHandlerManager.
 */
package com.garletia.connectivity.rest.commons.internal.metadatamodel;

import com.garletia.connectivity.rest.commons.internal.metadatamodel.handler.ParsingContext;
import com.garletia.connectivity.rest.commons.internal.metadatamodel.handler.RestHandlerManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.util.Optional;

import org.everit.json.schema.Schema;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.mule.metadata.api.TypeLoader;
import org.mule.metadata.api.builder.TypeBuilder;
import org.mule.metadata.api.model.MetadataFormat;
import org.mule.metadata.api.model.MetadataType;
import org.mule.metadata.api.utils.MetadataTypeUtils;

public class RestJsonTypeLoader implements TypeLoader {

  public static MetadataFormat JSON = MetadataFormat.JSON;
  private RestJsonTypeLoaderConfiguration configuration;
  private JsonSchemaLoader jsonSchemaLoader;

  // ==============================================================================================
  // Constructors
  // ==============================================================================================
  public RestJsonTypeLoader(File schemaFile) {
    this.jsonSchemaLoader = new JsonSchemaFileLoader(schemaFile);
    this.configuration = RestJsonTypeLoaderConfiguration.builder().build();
  }

  public RestJsonTypeLoader(String schemaData) {
    // The string constructors pass a null base URI unless one is given, and that value is
    // forwarded unchanged to RestSchemaHelper.generateSchema.
    this(schemaData, null, RestJsonTypeLoaderConfiguration.builder().build());
  }

  public RestJsonTypeLoader(String schemaData, RestJsonTypeLoaderConfiguration configuration) {
    this(schemaData, null, configuration);
  }

  public RestJsonTypeLoader(String schemaData, URI baseURI, RestJsonTypeLoaderConfiguration configuration) {
    this.jsonSchemaLoader = new JsonSchemaStringLoader(schemaData, baseURI);
    this.configuration = configuration;
  }

  private JsonSchemaLoader getJsonSchemaLoader() {
    return jsonSchemaLoader;
  }

  @Override
  public Optional<MetadataType> load(String identifier) {
    // Loading without an alias forwards null as the typeAlias.
    return this.load(identifier, null);
  }

  public Optional<MetadataType> load(String identifier, String typeAlias) {
    // The schema is read and parsed again on every call; nothing is cached, so a changed file or a
    // new loader state is picked up by the next load.
    Schema jsonSchema = getJsonSchemaLoader().loadSchema();
    TypeBuilder<?> typeBuilder = createRestHandlerManager().handle(jsonSchema, new ParsingContext(this.configuration));
    MetadataTypeUtils.addTypeAlias(typeBuilder, typeAlias);
    // The result is always a present Optional; parse or I/O problems surface as exceptions rather
    // than as an empty value.
    return Optional.of(typeBuilder.build());
  }

  /**
   * A new manager is created for each load call, so no handler state carries over between loads.
   */
  protected RestHandlerManager createRestHandlerManager() {
    return new RestHandlerManager();
  }

  private static class JsonSchemaFileLoader implements JsonSchemaLoader {

    private File schemaFile;

    public JsonSchemaFileLoader(File schemaFile) {
      this.schemaFile = schemaFile;
    }

    @Override
    public Schema loadSchema() {
      // The stream is closed once parsing ends; an IOException, such as a missing file, is
      // rethrown wrapped in an unchecked RuntimeException.
      try (InputStream inputStream = new FileInputStream(schemaFile)) {
        JSONObject rawSchema = new JSONObject(new JSONTokener(inputStream));
        // The file's own URI is given as the base URI when the schema is generated.
        return RestSchemaHelper.generateSchema(rawSchema, schemaFile.toURI());
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
  }

  private static class JsonSchemaStringLoader implements JsonSchemaLoader {

    private final URI baseURI;
    private String schemaData;

    public JsonSchemaStringLoader(String schemaData, URI baseURI) {
      this.schemaData = schemaData;
      this.baseURI = baseURI;
    }

    @Override
    public Schema loadSchema() {
      // Malformed JSON makes the org.json JSONObject constructor throw an unchecked JSONException.
      JSONObject rawSchema = new JSONObject(new JSONTokener(schemaData));
      return RestSchemaHelper.generateSchema(rawSchema, baseURI);
    }
  }

  private interface JsonSchemaLoader {

    Schema loadSchema();
  }

}
