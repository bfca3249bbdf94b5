/*
 * Reads the registry's global compatibility setting with a GET to the fixed /config path and
 * passes the response to the completion callback. There are no path variables, no body and no
 * query parameters of its own. The method only builds the request from the base URI, the caller's
 * request parameters and an accept header, then delegates to the inherited doRequest.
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
import com.garletia.connectors.confluentschemaregistry.internal.metadata.GetGlobalCompatibilityLevelOutputMetadataResolver;

import java.io.InputStream;

import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

public class GetGlobalCompatibilityLevelOperation extends BaseRestOperation {

  /**
   * Applied to the builder even though this operation adds no query parameters of its own.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Get global compatibility level
   *
   * @param config the configuration object.
   * @param connection the connection object.
   * @param parameters Request parameters.
   * @param overrides Connector overrides.
   * @param streamingHelper DataWeave streaming helper object.
   * @param callback Callback which provides helper method to generate an asynchronous response.
   */
  @org.mule.runtime.extension.api.annotation.error.Throws(ConfluentSchemaRegistryErrorTypeProvider.class)
  @org.mule.runtime.extension.api.annotation.param.display.DisplayName("Get global compatibility level")
  @org.mule.runtime.extension.api.annotation.param.display.Summary("Get the top level config")
  @org.mule.runtime.extension.api.annotation.param.MediaType(value = "application/json")
  @org.mule.runtime.extension.api.annotation.metadata.OutputResolver(output = GetGlobalCompatibilityLevelOutputMetadataResolver.class)
  public void getGlobalCompatibilityLevel(@org.mule.runtime.extension.api.annotation.param.Config RestConfiguration config,
      @org.mule.runtime.extension.api.annotation.param.Connection RestConnection connection,
      @org.mule.runtime.extension.api.annotation.param.ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
      @org.mule.runtime.extension.api.annotation.param.ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
      StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // Fixed path with no placeholders, so no pattern substitution is needed.
    String requestPath = "/config";

    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("accept", "application/json");

    // The response timeout comes from the overrides, and the configuration level is delivered
    // through the callback.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
