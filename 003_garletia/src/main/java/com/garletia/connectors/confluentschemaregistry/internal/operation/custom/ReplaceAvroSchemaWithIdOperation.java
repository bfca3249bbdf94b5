/*
 * Exposes a connector operation that takes an Avro container stream for a subject and returns the
 * records re-encoded with a schema registry id. All the work is done by
 * CSRService.resolveSchemaId. Its curried result is given the overrides, request parameters,
 * streaming helper, connection and configuration in that order. Nothing reaches the completion
 * callback until that callback is finally accepted.
 */
package com.garletia.connectors.confluentschemaregistry.internal.operation.custom;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectors.confluentschemaregistry.internal.config.ConfluentSchemaRegistryConfiguration;
import com.garletia.connectors.confluentschemaregistry.internal.error.provider.SerializeErrorTypeProvider;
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
 * Holds no fields, so each call carries everything it needs in its parameters and in the
 * subject-keyed store supplier taken from the configuration.
 */
public class ReplaceAvroSchemaWithIdOperation extends BaseRestOperation {

    /**
     * Failures are reported under the serialize error types, and the result stream is labelled
     * application/octet-stream. When schemaId is null, the id is looked up in the configuration's
     * subject store. If that also misses, the schema is registered under the subject before the
     * records are encoded. Input that cannot be opened as an Avro container fails synchronously,
     * before any callback runs.
     */
    @Throws(SerializeErrorTypeProvider.class)
    @DisplayName("Replace AVRO schema with id")
    @Summary("Replace the schema with a confluent schema registry id for the schema")
    @MediaType("application/octet-stream")
    public void replaceAvroSchemaWithId(@Config ConfluentSchemaRegistryConfiguration config,
                                        @Connection RestConnection connection,
                                        @DisplayName("Subject") String subject,
                                        @TypeResolver(AvroInputMetadataResolver.class) @Content(primary = true) TypedValue<InputStream> message,
                                        @DisplayName("Schema ID") @Optional Integer schemaId,
                                        @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                                        @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                        StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback) {

        // The apply calls follow the nesting of the function type returned by resolveSchemaId.
        // Each level has a distinct parameter type, so a reordered chain does not compile.
        CSRService.resolveSchemaId(subject, message, schemaId, config.getSubjectObjectStoreSupplier())
                .apply(overrides)
                .apply(parameters)
                .apply(streamingHelper)
                .apply(connection)
                .apply(config)
                .accept(callback);
    }
}
