/*
 * Sends a PATCH request to /calendars/{calendarId}, with the JSON body taken from the flow's
 * primary content. The single operation method fills the id into the path template through a
 * precompiled pattern. It then builds a RestRequestBuilder with fixed JSON headers, an optional
 * quotaUser query parameter and the streamed body, and passes everything to the inherited
 * doRequest. The method returns nothing: the response stream and its HTTP attributes reach the
 * flow through the CompletionCallback it hands over.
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
import com.garletia.connectors.googlecalendar.internal.metadata.PatchCalendarsByCalendarIdInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.PatchCalendarsByCalendarIdOutputMetadataResolver;

import java.io.InputStream;
import java.util.regex.Pattern;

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
 * Class representing Patch /calendars/{calendarId} operation
 *
 */

public class PatchCalendarsByCalendarIdOperation extends BaseRestOperation {
  /**
   * Compiled once and shared by every call. Escaping the opening brace makes the regex match the
   * literal placeholder text instead of reading a quantifier. Pattern instances are immutable, so
   * concurrent invocations can use this one.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  /**
   * Query-string format applied to every builder this class creates, so all requests of this
   * operation encode their query parameters the same way.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * These annotations describe the method to the Mule runtime: the error types it can raise, its
   * display name and summary, the JSON media type of its output, and the resolver that supplies
   * output metadata. The calendarRequestContent parameter is marked as primary content with its
   * own input resolver. The two parameter groups bring in extra request parameters and per-call
   * overrides.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Calendars patch")
  @Summary("Updates metadata for a calendar. This method supports patch semantics.")
  @MediaType(value = "application/json")
  @OutputResolver(output = PatchCalendarsByCalendarIdOutputMetadataResolver.class)
  public void patchCalendarsByCalendarId(
      @Config RestConfiguration config,
      @Connection RestConnection connection,
      @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
      @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
      @Content(
          primary = true) @TypeResolver(PatchCalendarsByCalendarIdInputMetadataResolver.class) TypedValue<InputStream> calendarRequestContent,
      @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
      @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
      StreamingHelper streamingHelper,
      CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // The template must spell the placeholder exactly as CALENDAR_ID_PATTERN does; otherwise
    // replaceAll finds no match and the braces stay in the URL.
    String path = "/calendars/{calendarId}";
    // Every "{calendarId}" in the template is replaced with the id percent-encoded. For example,
    // "primary" turns the path into "/calendars/primary".
    path = CALENDAR_ID_PATTERN.matcher(path).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));

    // The content-type and accept headers are fixed to JSON whatever media type the incoming
    // TypedValue declares. quotaUser is optional and is passed to the builder unchanged. The body
    // is attached last and is streamed according to the streaming type chosen in the overrides.
    RestRequestBuilder requestBuilder = new RestRequestBuilder(connection.getBaseUri(),
                                                               path,
                                                               HttpConstants.Method.PATCH,
                                                               parameters)
                                                                   .setQueryParamFormat(QUERY_PARAM_FORMAT)
                                                                   .addHeader("content-type", "application/json")
                                                                   .addHeader("accept", "application/json")
                                                                   .addQueryParam("quotaUser", quotaUser)
                                                                   .setBody(calendarRequestContent,
                                                                            overrides.getStreamingType());

    // The response timeout comes from the overrides as milliseconds. The callback is handed on so
    // that the inherited doRequest can finish the operation with the response or an error.
    doRequest(config, connection, requestBuilder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
