/*
 * Handles the response to a schema registration. It reads the assigned id from the JSON body and
 * records it on the shared AvroMessageBuilder. It then completes the Mule operation with the bytes
 * that CSRService.resolveRegisteredSchemaId produces from that id and the given DataFileStream,
 * and caches the id afterwards. The cache lives in an object store keyed by subject, and each
 * entry is a map from schema text to id, so all schemas under one subject share one entry. Errors
 * pass to the callback, and a message ending in 409 is turned into IncompatibleSchemaException.
 */
package com.garletia.connectors.confluentschemaregistry.internal.model.callback;

import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectors.confluentschemaregistry.internal.error.exception.IncompatibleSchemaException;
import com.garletia.connectors.confluentschemaregistry.internal.model.builder.AvroMessageBuilder;
import com.garletia.connectors.confluentschemaregistry.internal.service.CSRService;

import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Optional;
import java.util.function.Supplier;

import org.apache.avro.file.DataFileStream;
import org.json.JSONObject;
import org.mule.runtime.api.store.ObjectStore;
import org.mule.runtime.api.store.ObjectStoreException;
import org.mule.runtime.core.api.util.IOUtils;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaveSchemaCallback implements CSRCompletionCallback<InputStream, HttpResponseAttributes> {

  private static Logger logger = LoggerFactory.getLogger(SaveSchemaCallback.class);

  private Supplier<ObjectStore<HashMap<String, Integer>>> objectStoreSupplier;
  private AvroMessageBuilder avroMessageBuilder;
  private Charset charset;
  private static final String ID = "id";
  private static final String ERR_CODE_409 = "409";
  private DataFileStream<Object> dataFileReader;

  public SaveSchemaCallback(Charset charset, Supplier<ObjectStore<HashMap<String, Integer>>> objectStoreSupplier,
                            AvroMessageBuilder messageBuilder,
                            DataFileStream<Object> dataFileReader) {
    this.objectStoreSupplier = objectStoreSupplier;
    avroMessageBuilder = messageBuilder;
    this.charset = charset;
    this.dataFileReader = dataFileReader;
  }

  @Override
  public void success(Result<InputStream, HttpResponseAttributes> result,
                      CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    JSONObject response = new JSONObject(IOUtils.toString(result.getOutput(), charset));
    // getInt throws if the body has no numeric id, so nothing is sent or cached in that case.
    Integer schemaId = response.getInt(ID);
    avroMessageBuilder.withSchemaId(schemaId);

    CSRService.sendOperationResponse(callback,
                                     CSRService.resolveRegisteredSchemaId(avroMessageBuilder.getSubject(), dataFileReader,
                                                                          schemaId, objectStoreSupplier)
                                         .toByteArray());

    // The result is null only when no map existed for the subject; it serves only to pick the
    // debug message below.
    HashMap<String, Integer> saveSchemaResult =
        Optional.ofNullable(CSRService.retrieveFromObjectStore(objectStoreSupplier.get(), avroMessageBuilder.getSubject()))
            .map(subjectSchemaMap -> {
              addSchemaToCache(subjectSchemaMap, schemaId);
              return subjectSchemaMap;
            })
            .orElseGet(() -> {
              addSchemaToCache(new HashMap<>(), schemaId);
              return null;
            });

    if (logger.isDebugEnabled()) {
      logger.debug(saveSchemaResult == null ? "Added schema to a new cache entry." : "Saved schema in existing cache entry.");
    }
  }

  @Override
  public void error(Throwable e, CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    // HTTP 409 is the conflict status; a null message or any other ending passes the original
    // throwable through unchanged.
    callback.error(e.getMessage() != null && e.getMessage().endsWith(ERR_CODE_409) ? new IncompatibleSchemaException(e) : e);
  }

  private void addSchemaToCache(HashMap<String, Integer> schemasMap, Integer schemaId) {
    // The map is changed in place and then stored again under the subject, so a schema text seen
    // before gets its id overwritten.
    schemasMap.put(avroMessageBuilder.getMessageSchema(), schemaId);
    try {
      objectStoreSupplier.get().store(avroMessageBuilder.getSubject(), schemasMap);
    } catch (ObjectStoreException e) {
      logger.error("Failed to store schema for subject {} with id {}. Exception: {}.",
                   avroMessageBuilder.getSubject(), schemaId, e);
    }
  }
}
