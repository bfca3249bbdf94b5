/*
 * Sends a POST to the fixed path /channels/stop, carrying the caller's JSON body and an optional
 * quotaUser query parameter. Unlike the other operations here, it sets no accept header, declares
 * no output resolver, and finishes through the inherited doVoidRequest, with a callback typed to
 * String rather than InputStream.
 */
package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateChannelsStopInputMetadataResolver;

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
import org.mule.runtime.http.api.HttpConstants;

public class CreateChannelsStopOperation extends BaseRestOperation {

  /**
   * Every builder this class creates uses this format. The only query parameter it ever receives
   * here is quotaUser.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Stop watching resources through this channel
   *
   * @param config        Configuration for creating actual connections to the REST API (This field is required).
   * @param connection    The connection to use for the requests.
   * @param quotaUser     An opaque string that represents a user for quota purposes. Must not exceed 40 characters. (This field is
   *                      optional).
   * @param streamingHelper Helper object to create streams from operation results.
   * @param callback        Used to provide or signal results back to Mule.
   */
  @Throws({RequestErrorTypeProvider.class})
  @DisplayName("Channels stop")
  @Summary("Stop watching resources through this channel")
  @MediaType("application/json")

  public void createChannelsStop(@Config RestConfiguration config, @Connection RestConnection connection,
                                 @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
                                 @Content(primary = true) @TypeResolver(CreateChannelsStopInputMetadataResolver.class) TypedValue<InputStream> channelRequestStopContent,
                                 @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                                 @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                 StreamingHelper streamingHelper,
                                 CompletionCallback<String, HttpResponseAttributes> callback) {

    // The path has no template placeholder, so there is no path-segment encoding step like the
    // calendarId substitution in the watch operation.
    String requestPath = "/channels/stop";
    // Only content-type is set, because the request sends a JSON body and the operation exposes no
    // typed response payload. quotaUser is passed through as given and may be null when the user
    // leaves it unset. The body stream is attached with the streaming type chosen in the connector
    // overrides.
    RestRequestBuilder builder =
        new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.POST, parameters)
            .setQueryParamFormat(QUERY_PARAM_FORMAT)
            .addHeader("content-type", "application/json")
            .addQueryParam("quotaUser", quotaUser)
            .setBody(channelRequestStopContent, overrides.getStreamingType());
    // doVoidRequest is called without the configuration argument that doRequest takes in the
    // sibling operations. The response timeout still comes from the overrides, converted to
    // milliseconds.
    doVoidRequest(connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

}
