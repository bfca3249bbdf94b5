/*
 * Updates the registry-wide config by sending the caller's JSON body as an HTTP PUT to the fixed
 * "/config" path on the connection's base URI. The method builds a RestRequestBuilder from the
 * connection, request parameters and overrides, then hands it to the inherited doRequest together
 * with the response timeout, streaming helper and completion callback. The result reaches the flow
 * through that callback, not as a return value.
 */
package com.garletia.connectors.confluentschemaregistry.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.confluentschemaregistry.internal.error.provider.ConfluentSchemaRegistryErrorTypeProvider;
import com.garletia.connectors.confluentschemaregistry.internal.metadata.UpdateGlobalConfigInputMetadataResolver;
import com.garletia.connectors.confluentschemaregistry.internal.metadata.UpdateGlobalConfigOutputMetadataResolver;

import java.io.InputStream;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Operation to allow making a call to the connected system. Remember that the
 * connector should be agnostic to how the called system's endpoint is
 * implemented, so the operation should simply translate some input data into an
 * HTTP request, send it to the endpoint, and then send the response back to the
 * flow.
 */
public class UpdateGlobalConfigOperation extends BaseRestOperation {

  /**
   * Passed to setQueryParamFormat on every request this operation builds, so the query parameters
   * taken from the "Request Parameters" group are formatted the same way as in the subject-scoped
   * operations.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Update the global config
   */
  @Throws({ConfluentSchemaRegistryErrorTypeProvider.class})
  @DisplayName("Update global config")
  @Summary("Update the global config")
  @MediaType("application/json")
  @OutputResolver(output = UpdateGlobalConfigOutputMetadataResolver.class)
  public void updateGlobalConfig(@Config RestConfiguration config, 
                  @Connection RestConnection connection, 
                  @Content(primary = true) @DisplayName("Body") @TypeResolver(UpdateGlobalConfigInputMetadataResolver.class) TypedValue<InputStream> updateGlobalConfigBody,
                  @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                  @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides, StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback
  ) {
    // The path has no placeholder, so unlike the subject operations there is no pattern or
    // encodePathSegment step; a subject-level change goes to "/config/{Subject}" instead.
    String requestPath = "/config";

    // The content-type and accept headers both carry application/json, matching the @MediaType
    // declared on the operation; the body is attached with the streaming type chosen in the
    // connector overrides.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.PUT, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      .addHeader("content-type", "application/json")
      .addHeader("accept", "application/json")
      .setBody(updateGlobalConfigBody, overrides.getStreamingType());

    // The timeout comes from the overrides in milliseconds, and the callback receives the response
    // stream with its HttpResponseAttributes, which is why the method itself returns void.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

}
