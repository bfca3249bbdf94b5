package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsOutputMetadataResolver;

import java.io.InputStream;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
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

/**
 * Mule operation that creates a secondary calendar by sending the calendar JSON body as a POST to
 * /calendars. The response stream and HTTP attributes go back through the completion callback.
 */
public class CreateCalendarsOperation extends BaseRestOperation {

  /**
   * Uses the same query parameter format as the other operations. This request has only scalar
   * parameters, so no name ever repeats.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Creates a secondary calendar.
   *
   * @param config        Configuration for creating actual connections to the REST API (This field is required).
   * @param connection    The connection to use for the requests.
   * @param fields        Selector specifying which fields to include in a partial response. If empty, all fields will be returned.
   *                      (This field is optional).
   * @param prettyPrint   Returns response with indentations and line breaks. (This field is optional).
   * @param quotaUser     An opaque string that represents a user for quota purposes. Must not exceed 40 characters. (This field is
   *                      optional).
   * @param streamingHelper Helper object to create streams from operation results.
   * @param callback        Used to provide or signal results back to Mule.
   */
  @Throws({RequestErrorTypeProvider.class})
  @DisplayName("Calendars insert")
  @Summary("Creates a secondary calendar.")
  @MediaType("application/json")
  @OutputResolver(output = CreateCalendarsOutputMetadataResolver.class)
  public void createCalendars(@Config RestConfiguration config, @Connection RestConnection connection,
                              @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
                              @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
                              @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
                              @Content(primary = true) @TypeResolver(CreateCalendarsInputMetadataResolver.class) TypedValue<InputStream> calendarRequestContent,
                              @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                              @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                              StreamingHelper streamingHelper,
                              CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // This path has no placeholders, so it is passed to the builder unchanged.
    String requestPath = "/calendars";
    // prettyPrint is a primitive boolean, so it is always sent as "true" or "false", even when
    // left unset. fields and quotaUser are passed as given, including null when absent. The body
    // is set last and follows the streaming type from the overrides.
    RestRequestBuilder builder =
        new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.POST, parameters)
            .setQueryParamFormat(QUERY_PARAM_FORMAT)
            .addHeader("content-type", "application/json")
            .addHeader("accept", "application/json")
            .addQueryParam("fields", fields)
            .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
            .addQueryParam("quotaUser", quotaUser)
            .setBody(calendarRequestContent, overrides.getStreamingType());
    // The result reaches Mule only through the callback. The response timeout comes from the
    // connector overrides.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

}
