/*
 * Handles a successful HTTP response whose JSON body carries a schema. The schema text is set on
 * the shared AvroMessageBuilder, which is then handed to CSRService to complete the operation.
 * Afterwards the schema is cached in an object store, keyed by the builder's schema id as a
 * string. Failures while completing go to the Mule callback through error, while cache failures
 * are only logged.
 */
package com.garletia.connectors.confluentschemaregistry.internal.model.callback;

import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectors.confluentschemaregistry.internal.model.builder.AvroMessageBuilder;
import com.garletia.connectors.confluentschemaregistry.internal.service.CSRService;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.function.Supplier;

import org.json.JSONObject;
import org.mule.runtime.api.store.ObjectStore;
import org.mule.runtime.core.api.util.IOUtils;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AvroDeserializeCallback implements CSRCompletionCallback<InputStream, HttpResponseAttributes> {

  private static Logger logger = LoggerFactory.getLogger(AvroDeserializeCallback.class);

  private final Charset charset;
  private final ObjectStore<String> objectStore;
  private static final String SCHEMA = "schema";

  private final AvroMessageBuilder avroMessageBuilder;

  public AvroDeserializeCallback(Charset charset, Supplier<ObjectStore<String>> objectStoreSupplier,
                                 AvroMessageBuilder avroMessageBuilder) {
    this.charset = charset;
    // The store is obtained once here and reused for every success call.
    this.objectStore = objectStoreSupplier.get();
    this.avroMessageBuilder = avroMessageBuilder;
  }

  @Override
  public void success(Result<InputStream, HttpResponseAttributes> result,
                      CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    JSONObject jsonObject = new JSONObject(IOUtils.toString(result.getOutput(), charset));
    String parsedSchema = jsonObject.get(SCHEMA).toString();

    // This also validates the schema, so an unparsable one throws here, before the try below.
    avroMessageBuilder.withSchema(parsedSchema);
    try {
      CSRService.sendOperationResponse(callback, avroMessageBuilder);
    } catch (Exception e) {
      // If sending fails, the failure is passed to the callback and the cache update below still
      // runs.
      error(e, callback);
    }

    try {
      // An existing entry is removed before storing, so the key ends up holding the latest schema
      // text; a null id is keyed as the string "null".
      if (objectStore.contains(String.valueOf(avroMessageBuilder.getSchemaId()))) {
        objectStore.remove(String.valueOf(avroMessageBuilder.getSchemaId()));
      }
      objectStore.store(String.valueOf(avroMessageBuilder.getSchemaId()), parsedSchema);
    } catch (Exception e) {
      logger.debug("Failed to save the schema id in the cache.");
    }
  }

  @Override
  public void error(Throwable e, CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    callback.error(e);
  }
}
