/*
 * Converts between Avro container streams and registry-framed messages. Schema ids and schemas are
 * resolved from an object store first and from the schema registry only on a miss. The two public
 * resolve methods do their local parsing immediately and return a curried function that takes
 * overrides, request parameters, streaming helper, connection and configuration in turn, then a
 * completion callback. Only that final step sends a registry request or a response. When the
 * registry is needed, a custom operation is built whose callback holds the store supplier and
 * message builder, so the reply is handled there.
 */
package com.garletia.connectors.confluentschemaregistry.internal.service;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectors.confluentschemaregistry.internal.error.exception.DeserializationException;
import com.garletia.connectors.confluentschemaregistry.internal.model.builder.AvroMessageBuilder;
import com.garletia.connectors.confluentschemaregistry.internal.model.callback.AvroDeserializeCallback;
import com.garletia.connectors.confluentschemaregistry.internal.model.callback.SaveSchemaCallback;
import com.garletia.connectors.confluentschemaregistry.internal.operation.custom.RetrieveSchemaByIdOperation;
import com.garletia.connectors.confluentschemaregistry.internal.operation.custom.SubmitSchemaForSubjectOperation;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.apache.avro.file.DataFileStream;
import org.apache.avro.generic.GenericDatumReader;
import org.apache.avro.io.DatumReader;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.store.ObjectStore;
import org.mule.runtime.core.api.util.IOUtils;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CSRService {

  /**
   * Private constructor; only static members are used.
   */
  private CSRService() {
  }

  private static Logger logger = LoggerFactory.getLogger(CSRService.class);

  /**
   * Store entries are keyed by subject, and each entry maps schema text to id, so one subject can
   * hold ids for several schemas.
   */
  public static Function<ConfigurationOverrides, Function<EntityRequestParameters, Function<StreamingHelper, Function<RestConnection, Function<RestConfiguration, Consumer<CompletionCallback<InputStream, HttpResponseAttributes>>>>>>>
  resolveSchemaId(String subject, TypedValue<InputStream> message, Integer operationSchemaId, Supplier<ObjectStore<HashMap<String, Integer>>> objectStoreSupplier) {
    DatumReader<Object> datumReader = new GenericDatumReader<>();

    logger.debug("Trying to resolveSchemaById AVRO message.");
    try {
      // Opening the stream reads the container header, so the writer schema is available at once.
      // The records themselves are read from this same reader only when the returned function's
      // last consumer runs.
      DataFileStream<Object> dataFileReader = new DataFileStream<>(message.getValue(), datumReader);
      logger.debug("Successfully deserialized an AVRO message.");

      // An explicit id wins; otherwise the subject's map is searched by the exact schema text. A
      // store failure, an unknown subject or an unlisted schema all yield null. For example, with
      // no id given and the subject mapped to {schemaText: 7}, serializationId becomes 7.
      Integer serializationId = Optional.ofNullable(operationSchemaId).orElseGet(() ->
        Optional.ofNullable(retrieveFromObjectStore(objectStoreSupplier.get(), subject)).map(storeObj -> storeObj.get(dataFileReader.getSchema().toString())).orElseGet(() -> null));

      // On a miss, the schema is registered under the subject, and the save callback receives the
      // charset, store supplier, builder and reader it needs once the registry answers.
      if (serializationId == null) {
        AvroMessageBuilder avroMessageBuilder = AvroMessageBuilder.getIdBuilder().withSubject(subject).withSchema(dataFileReader.getSchema().toString());

        return overrides ->
          parameters ->
            streamingHelper ->
              connection ->
                config ->
                  callback ->
                    sendSchemaToRegistry(config, connection, streamingHelper, callback, avroMessageBuilder, parameters, overrides,
                      () -> new SubmitSchemaForSubjectOperation(new SaveSchemaCallback(config.getCharset(), objectStoreSupplier, avroMessageBuilder, dataFileReader)));
      }

      // With an id known, no request is made; every record is re-encoded when the callback arrives
      // and sent as one byte array.
      return overrides ->
        parameters ->
          streamingHelper ->
            connection ->
              config ->
                callback ->
                  sendOperationResponse(callback, CSRService.resolveRegisteredSchemaId(subject, dataFileReader, serializationId, objectStoreSupplier).toByteArray());
    } catch (IOException e) {
      // Header read failures surface synchronously, as a DeserializationException, before any
      // function is returned.
      throw new DeserializationException(e.getMessage(), e);
    }
  }

  /**
   * Reads every remaining record and writes each record's built bytes back to back, with the same
   * id and schema text on each. An empty container gives an empty array.
   */
  public static ByteArrayOutputStream
  resolveRegisteredSchemaId(String subject, DataFileStream<Object> dataFileReader, Integer operationSchemaId, Supplier<ObjectStore<HashMap<String, Integer>>> objectStoreSupplier) {
    logger.debug("Trying to resolveSchemaById AVRO message.");


    try {
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

      while (dataFileReader.hasNext()) {
        Object deserializedObject = dataFileReader.next();

        logger.debug("Successfully deserialized an AVRO message.");

        AvroMessageBuilder avroMessageBuilder = AvroMessageBuilder.getIdBuilder()
          .withSubject(subject)
          .withObject(deserializedObject)
          .withSchemaId(operationSchemaId).withSchema(dataFileReader.getSchema().toString());

        outputStream.write(avroMessageBuilder.build());
        outputStream.flush();
      }

      // Closing a ByteArrayOutputStream leaves its buffer readable, so the caller can still call
      // toByteArray.
      outputStream.close();

      return outputStream;
    } catch (IOException e) {
      throw new DeserializationException(e.getMessage(), e);
    }
  }

  public static Function<ConfigurationOverrides, Function<EntityRequestParameters, Function<StreamingHelper, Function<RestConnection, Function<RestConfiguration, Consumer<CompletionCallback<InputStream, HttpResponseAttributes>>>>>>>
  resolveSchemaById(TypedValue<InputStream> message, String schema, Supplier<ObjectStore<String>> objectStoreSupplier) {
    // The whole message is buffered so it can be parsed here and also passed whole to the builder.
    byte[] messageAsByteArray = IOUtils.toByteArray(message.getValue());
    // Message starts with a magic byte followed by the 4-byte schema id
    ByteBuffer byteBuffer = ByteBuffer.wrap(messageAsByteArray);
    byte magicByte = byteBuffer.get();
    // ByteBuffer reads big-endian: bytes 00 00 00 00 2A give marker 0 and id 42. Fewer than five
    // bytes makes get or getInt throw BufferUnderflowException.
    int id = byteBuffer.getInt();

    // A supplied schema wins; otherwise the store is searched under the decimal id, for example
    // "42", and any store failure counts as a miss.
    String resolvedSchema = Optional.ofNullable(schema).orElseGet(() -> retrieveFromObjectStore(objectStoreSupplier.get(), String.valueOf(id)));

    // The builder is created before the null check, so on a miss it reaches the registry callback
    // without a schema.
    AvroMessageBuilder avroMessageBuilder = AvroMessageBuilder.getSchemaBuilder().withMagicMByte(magicByte).withMessage(messageAsByteArray).withSchemaId(id).withSchema(resolvedSchema);

    // Only on a miss are the connection and configuration used: the schema is fetched by id, and
    // the reply goes to AvroDeserializeCallback.
    if (resolvedSchema == null) {
      return overrides ->
        parameters ->
          streamingHelper ->
            connection ->
              config ->
                callback ->
                  getIdFromRegistry(config, connection, streamingHelper, callback, avroMessageBuilder, parameters, overrides,
                    () -> new RetrieveSchemaByIdOperation(new AvroDeserializeCallback(config.getCharset(), objectStoreSupplier, avroMessageBuilder)));
    }

    return overrides ->
      parameters ->
        streamingHelper ->
          connection ->
            config ->
              callback -> sendOperationResponse(callback, avroMessageBuilder);
  }


  private static void sendSchemaToRegistry(RestConfiguration config, RestConnection connection,
                                           StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> operationcallback,
                                           AvroMessageBuilder avroMessageBuilder, EntityRequestParameters parameters, ConfigurationOverrides overrides,
                                           Supplier<SubmitSchemaForSubjectOperation> operationSupplier) {
    SubmitSchemaForSubjectOperation saveSchemaOperation = operationSupplier.get();

    // Subject and schema text come from the builder prepared in resolveSchemaId.
    saveSchemaOperation.registerSchemaForSubject(config, connection, avroMessageBuilder.getSubject(), avroMessageBuilder.getSchemaDefinition(),
      parameters, overrides, streamingHelper, operationcallback);
  }

  private static void getIdFromRegistry(RestConfiguration config, RestConnection connection,
                                        StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> operationcallback,
                                        AvroMessageBuilder avroMessageBuilder, EntityRequestParameters parameters, ConfigurationOverrides overrides,
                                        Supplier<RetrieveSchemaByIdOperation> operationSupplier) {
    RetrieveSchemaByIdOperation saveSchemaOperation = operationSupplier.get();

    // The id is sent as its decimal string, the same form used as the store key.
    saveSchemaOperation.getSchemaById(config, connection, String.valueOf(avroMessageBuilder.getSchemaId()), parameters,
      overrides, streamingHelper, operationcallback);
  }

  public static void sendOperationResponse(CompletionCallback<InputStream, HttpResponseAttributes> operationCompletionCallback, AvroMessageBuilder avroMessageBuilder) {
    // Builds the frame bytes and wraps them in memory; the result carries no attributes.
    operationCompletionCallback.success(Result.<InputStream, HttpResponseAttributes>builder().output(new ByteArrayInputStream(avroMessageBuilder.build())).build());
  }

  public static void sendOperationResponse(CompletionCallback<InputStream, HttpResponseAttributes> operationCompletionCallback, byte[] data) {
    operationCompletionCallback.success(Result.<InputStream, HttpResponseAttributes>builder().output(new ByteArrayInputStream(data)).build());
  }

  /**
   * Any Throwable, including a missing key, is logged at debug level and turned into null, so
   * callers treat failures and misses alike.
   */
  public static <T extends Serializable> T retrieveFromObjectStore(ObjectStore<T> objectStore, String key) {
    try {
      return objectStore.retrieve(key);
    } catch (Throwable e) {
      logger.debug("Failed to load entry from the object store for key: {}. Exception: {}.", key, e.getMessage());
    }

    return null;
  }

}
