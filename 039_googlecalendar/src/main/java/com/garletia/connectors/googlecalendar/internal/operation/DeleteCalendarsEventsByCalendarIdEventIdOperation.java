/*
 * Deletes one event from a calendar over HTTP. The single method fills both identifiers into a
 * fixed path template and builds a DELETE request on the connection's base URI with two optional
 * query parameters. It then hands the request to the inherited doVoidRequest, which reports the
 * outcome through the callback rather than through a return value. The compiled patterns and the
 * query format are static, so every invocation of this operation shares them.
 */
package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.api.metadata.SendUpdatesEnum;

import java.util.regex.Pattern;

import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

public class DeleteCalendarsEventsByCalendarIdEventIdOperation extends BaseRestOperation {

  /**
   * Matches the literal placeholder text. The opening brace is escaped because an unescaped {
   * would be read by the regex engine as the start of a repetition count. The closing brace needs
   * no escape.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  private static final Pattern EVENT_ID_PATTERN = Pattern.compile("\\{eventId}");
  /**
   * Passed to every builder this class creates, so all query parameters of this request follow the
   * same format setting.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  @Throws({RequestErrorTypeProvider.class})
  @DisplayName("Events delete")
  @Summary("Deletes an event.")
  @MediaType(value = "text/plain")
  public void deleteCalendarsEventsByCalendarIdEventId(@Config RestConfiguration config,
                                                       @Connection RestConnection connection,
                                                       @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
                                                       @DisplayName("Event Id") @Summary("Event identifier.") String eventId,
                                                       @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
                                                       @Optional @DisplayName("Send Updates") @Summary("Guests who should receive notifications about the deletion of the event.") SendUpdatesEnum sendUpdates,
                                                       @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
                                                       @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                                       StreamingHelper streamingHelper,
                                                       CompletionCallback<String, HttpResponseAttributes> callback) {
    // The template holds each placeholder once. After the next two steps it reads
    // /calendars/X/events/Y, where X and Y are the encodePathSegment results for calendarId and
    // eventId.
    String requestPath = "/calendars/{calendarId}/events/{eventId}";
    // The identifier goes through encodePathSegment before substitution, so the path carries the
    // encoded form rather than the raw input. The calendar placeholder is filled before the event
    // placeholder.
    requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));
    requestPath = EVENT_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(eventId));

    // sendUpdates is optional and may be null. The ternary avoids calling getValue on null, which
    // would throw a NullPointerException, and passes null instead. quotaUser is passed exactly as
    // received, null included.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.DELETE, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addQueryParam("quotaUser", quotaUser)
        .addQueryParam("sendUpdates", sendUpdates != null ? sendUpdates.getValue() : null);

    // The response timeout comes from the per-call overrides group. doVoidRequest delivers the
    // result through the callback, so this method returns before any outcome is known to the
    // caller.
    doVoidRequest(connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);


  }
}
