/*
 * Sends a PATCH request to /calendars/{calendarId}/events/{eventId}, carrying a JSON event body
 * from the flow's primary content. The operation method substitutes both ids into the path
 * template one after the other, using two precompiled patterns. It then adds fixed JSON headers
 * and up to seven query parameters taken from optional arguments, attaches the streamed body, and
 * passes the builder to the inherited doRequest. The method returns nothing; the outcome is
 * delivered through the CompletionCallback it passes along.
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
import com.garletia.connectors.googlecalendar.api.metadata.SendUpdatesEnum;
import com.garletia.connectors.googlecalendar.internal.metadata.PatchCalendarsEventsByCalendarIdEventIdInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.PatchCalendarsEventsByCalendarIdEventIdOutputMetadataResolver;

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
 * Class representing Patch /calendars/{calendarId}/events/{eventId} operation
 *
 */

public class PatchCalendarsEventsByCalendarIdEventIdOperation extends BaseRestOperation {
  /**
   * Matches the literal "{calendarId}" placeholder. It is compiled once and reused by every
   * invocation.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  /**
   * Matches the literal "{eventId}" placeholder. Like the calendar pattern, it is static, so no
   * regex is compiled per request.
   */
  private static final Pattern EVENT_ID_PATTERN = Pattern.compile("\\{eventId}");
  /**
   * Same query-string format for every request of this operation, set on each new builder.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * The runtime reads these annotations for errors, display text, output media type and output
   * metadata. The optional arguments differ in type on purpose. The enum and the Integer arguments
   * can be null when unset. The two boolean arguments are primitives and therefore always hold
   * true or false.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Events patch")
  @Summary("Updates an event. This method supports patch semantics.")
  @MediaType(value = "application/json")
  @OutputResolver(output = PatchCalendarsEventsByCalendarIdEventIdOutputMetadataResolver.class)
  public void patchCalendarsEventsByCalendarIdEventId(
      @Config RestConfiguration config,
      @Connection RestConnection connection,
      @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
      @DisplayName("Event Id") @Summary("Event identifier.") String eventId,
      @Optional @DisplayName("Send Updates") @Summary("Guests who should receive notifications about the event update (for example, title changes, etc.).") SendUpdatesEnum sendUpdates,
      @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
      @Optional @DisplayName("Conference Data Version") @Summary("Version number of conference data supported by the API client.") Integer conferenceDataVersion,
      @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
      @Optional @DisplayName("Supports Attachments") @Summary("Whether API client performing operation supports event attachments. Optional. The default is False.") boolean supportsAttachments,
      @Optional @DisplayName("Max Attendees") @Summary("The maximum number of attendees to include in the response.") Integer maxAttendees,
      @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
      @Content(
          primary = true) @TypeResolver(PatchCalendarsEventsByCalendarIdEventIdInputMetadataResolver.class) TypedValue<InputStream> eventRequestUpdateContent,
      @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
      @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
      StreamingHelper streamingHelper,
      CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // Both placeholders must appear exactly as the two patterns spell them, or that id is silently
    // left out of the URL.
    String path = "/calendars/{calendarId}/events/{eventId}";
    // The calendar id is encoded as a single path segment before it is placed in the template. For
    // example, "primary" gives "/calendars/primary/events/{eventId}".
    path = CALENDAR_ID_PATTERN.matcher(path).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));
    // The second substitution runs on the result of the first. With eventId "abc123", the example
    // above becomes "/calendars/primary/events/abc123".
    path = EVENT_ID_PATTERN.matcher(path).replaceAll(RestRequestBuilder.encodePathSegment(eventId));

    // The null checks on sendUpdates, conferenceDataVersion and maxAttendees matter. Calling
    // getValue on a null enum would throw a NullPointerException. String.valueOf on a null Integer
    // would yield the text "null" instead of passing null. The primitive prettyPrint and
    // supportsAttachments values are converted without a check, so "true" or "false" is always
    // handed to addQueryParam. For example, maxAttendees 5 is passed as "5". The body is attached
    // last, using the override's streaming type.
    RestRequestBuilder requestBuilder = new RestRequestBuilder(connection.getBaseUri(),
                                                               path,
                                                               HttpConstants.Method.PATCH,
                                                               parameters)
                                                                   .setQueryParamFormat(QUERY_PARAM_FORMAT)
                                                                   .addHeader("content-type", "application/json")
                                                                   .addHeader("accept", "application/json")
                                                                   .addQueryParam("sendUpdates",
                                                                                  sendUpdates != null ? sendUpdates.getValue()
                                                                                      : null)
                                                                   .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
                                                                   .addQueryParam("conferenceDataVersion",
                                                                                  conferenceDataVersion != null
                                                                                      ? String
                                                                                          .valueOf(conferenceDataVersion)
                                                                                      : null)
                                                                   .addQueryParam("quotaUser", quotaUser)
                                                                   .addQueryParam("supportsAttachments",
                                                                                  String.valueOf(supportsAttachments))
                                                                   .addQueryParam("maxAttendees",
                                                                                  maxAttendees != null ? String
                                                                                      .valueOf(maxAttendees) : null)
                                                                   .addQueryParam("fields", fields)
                                                                   .setBody(eventRequestUpdateContent,
                                                                            overrides.getStreamingType());

    // Hands the built request, the override's timeout in milliseconds, the streaming helper and
    // the callback to the inherited doRequest, which completes the operation.
    doRequest(config, connection, requestBuilder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
