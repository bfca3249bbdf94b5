/*
 * Exposes a connector operation that takes a registry-framed Avro message and returns it rebuilt
 * with the schema text, labelled application/avro. The message starts with a marker byte followed
 * by a four-byte schema id. CSRService.resolveSchemaById reads that header at once. The curried
 * function it returns then receives the overrides, parameters, streaming helper, connection and
 * configuration before the completion callback is accepted.
 */
package com.garletia.connectors.confluentschemaregistry.internal.operation.custom;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectors.confluentschemaregistry.internal.config.ConfluentSchemaRegistryConfiguration;
import com.garletia.connectors.confluentschemaregistry.internal.error.provider.DeserializeErrorTypeProvider;
import com.garletia.connectors.confluentschemaregistry.internal.metadata.AvroInputMetadataResolver;
import com.garletia.connectors.confluentschemaregistry.internal.service.CSRService;

import java.io.InputStream;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;

/**
 * Holds no fields; the id-keyed schema store comes from the configuration on every call.
 */
public class ReplaceIdWithAvroSchemaOperation extends BaseRestOperation {

    /**
     * Errors are reported under the deserialize error types. If schema is omitted, the id-keyed
     * store is consulted first, and on a miss the schema is fetched from the registry by id before
     * the message is rebuilt. A message shorter than five bytes cannot yield an id and fails while
     * its header is read.
     */
    @Throws(DeserializeErrorTypeProvider.class)
    @DisplayName("Replace id with AVRO schema")
    @Summary("Deserializes an avro message containing the id of the schema.")
    @MediaType("application/avro")
    public void replaceIdWithAvroSchema(@Config ConfluentSchemaRegistryConfiguration config,
                                        @Connection RestConnection connection,
                                        @TypeResolver(AvroInputMetadataResolver.class) @Content(primary = true) @DisplayName("Message") @Summary("Avro serialized message containing the schema id.") TypedValue<InputStream> serializedMessage,
                                        @Content @Optional @DisplayName("Schema") @Summary("Schema that will be used to replace the ID of the schema in the deserialized message.") String schema,
                                        @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                                        @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                        StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback) {

        // The header is parsed as soon as this call starts, so a malformed message fails before
        // any registry request. The callback then fires at once if the schema is already known, or
        // only after the registry lookup completes.
        CSRService.resolveSchemaById(serializedMessage, schema, config.getIdObjectStoreSupplier())
                .apply(overrides)
                .apply(parameters)
                .apply(streamingHelper)
                .apply(connection)
                .apply(config)
                .accept(callback);
    }

}
