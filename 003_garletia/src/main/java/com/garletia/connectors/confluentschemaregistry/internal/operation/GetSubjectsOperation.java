/*
 * Sends an HTTP GET to the fixed subjects path, which takes no path values. The constant path, the
 * connection's base URI, the caller's request parameters and an accept header are combined in a
 * RestRequestBuilder. The inherited doRequest executes it with the configuration, the connection
 * and a response timeout from the overrides group. The response stream and its HTTP attributes
 * reach the caller only through the completion callback.
 */
package com.garletia.connectors.confluentschemaregistry.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.confluentschemaregistry.internal.error.provider.ConfluentSchemaRegistryErrorTypeProvider;
import com.garletia.connectors.confluentschemaregistry.internal.metadata.GetSubjectsOutputMetadataResolver;

import java.io.InputStream;

import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Operation class for Get Subjects operation for `/subjects`.
 */
public class GetSubjectsOperation extends BaseRestOperation {
  
  /**
   * The only static state here is this query format, shared by every call; there is no placeholder
   * to match, so no Pattern is needed.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
  
  /**
   * Invokes HTTP GET for path `/subjects`, returning a compatible output for its response.
   */
  @Throws(ConfluentSchemaRegistryErrorTypeProvider.class)
  @MediaType("application/vnd.schemaregistry.v1+json")
  @OutputResolver(output = GetSubjectsOutputMetadataResolver.class)
  @DisplayName("Get Subjects")
  @Summary("List all subjects")
  public void getSubjects(
    @Config RestConfiguration config,
    @Connection RestConnection connection,
    @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
    StreamingHelper streamingHelper,
    CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    
    // The path is used exactly as written, because it contains no placeholder to fill.
    String requestPath = "/subjects";
    
    // Anything the caller adds comes through the request-parameter group handed to the builder.
    // The accept value matches the @MediaType declared on the method.
    RestRequestBuilder builder = new RestRequestBuilder(
        connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters)
      .setQueryParamFormat(QUERY_PARAM_FORMAT)
      
      .addHeader("accept", "application/vnd.schemaregistry.v1+json");
    
    // The timeout is taken per call from the Connector Overrides group. The method returns void,
    // so the response is delivered through the callback.
    doRequest(
        config,
        connection,
        builder,
        overrides.getResponseTimeoutAsMillis(),
        streamingHelper,
        callback);
  }
}
