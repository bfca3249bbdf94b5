/*
 * Sends a JSON POST to the chain step next endpoint and returns the response body and HTTP
 * attributes through a completion callback rather than a return value. The operation combines the
 * connection's base URI, a fixed path, the caller's request parameters and the body into a
 * RestRequestBuilder. It then passes that builder, the configuration, the timeout from the
 * overrides and the streaming helper to the inherited doRequest. The two resolvers that share the
 * post-chain-step-next category describe the body and output types.
 */
package com.garletia.connectors.chainedtwo.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.chainedtwo.internal.metadata.PostChainStepNextInputMetadataResolver;
import com.garletia.connectors.chainedtwo.internal.metadata.PostChainStepNextOutputMetadataResolver;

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
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

public class PostChainStepNextOperation extends BaseRestOperation {

  /**
   * The path is relative and is joined to connection.getBaseUri() on each call, so the host comes
   * only from the connection.
   */
  private static final String OPERATION_PATH = "/chain/step/next";
  /**
   * This format is fixed for every call and tells the builder how to serialise the query
   * parameters held in EntityRequestParameters.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Request errors are declared through RequestErrorTypeProvider, the output type comes from the
   * output resolver, and the body parameter takes its type from the input resolver.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Create chain step next")
  @MediaType("application/json")
  @OutputResolver(output = PostChainStepNextOutputMetadataResolver.class)
  public void postChainStepNext(@Config RestConfiguration config,
                                @Connection RestConnection connection,
                                @Content(primary = true) @DisplayName("Body") @TypeResolver(PostChainStepNextInputMetadataResolver.class) TypedValue<InputStream> postChainStepNextBody,

                                @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                                @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                StreamingHelper streamingHelper,
                                CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    // The JSON headers match the declared media type, and setBody takes the override's streaming
    // type, so each call can choose how the body stream is handled.
    RestRequestBuilder builder =
            new RestRequestBuilder(connection.getBaseUri(), OPERATION_PATH, HttpConstants.Method.POST, parameters)
                    .setQueryParamFormat(QUERY_PARAM_FORMAT)
                          .addHeader("content-type", "application/json")
                               .addHeader("accept", "application/json")
                          .setBody(postChainStepNextBody, overrides.getStreamingType());

    // The overrides supply the timeout in milliseconds, and because the method is void the result
    // reaches the flow only through the callback passed here.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }


}
