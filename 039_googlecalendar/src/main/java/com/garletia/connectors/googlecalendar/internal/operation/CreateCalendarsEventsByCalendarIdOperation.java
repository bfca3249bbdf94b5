/*
 * Exposes a connector operation that POSTs a JSON event to /calendars/{calendarId}/events to
 * create an event on that calendar. The method puts the encoded calendar id into the path
 * template. It then converts each optional input to a query string value, turning enums and
 * Integers into strings only when they are present, and attaches the streamed event body to a
 * RestRequestBuilder. The inherited doRequest sends the request, and the created event's JSON
 * stream and HTTP attributes reach the caller through the CompletionCallback.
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
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsEventsByCalendarIdInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsEventsByCalendarIdOutputMetadataResolver;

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
 * CreateCalendarsEvents
 */

public class CreateCalendarsEventsByCalendarIdOperation extends BaseRestOperation {

  /**
   * Compiled once for the class and reused; it matches the literal {calendarId} text, with only
   * the opening brace escaped because a lone closing brace is literal in Java regex.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  /**
   * Given to setQueryParamFormat on each request built here, so every query parameter below is
   * serialised alike.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Errors surface through RequestErrorTypeProvider's types. The output resolver describes the
   * JSON response and the input resolver describes eventRequestInsertContent. The sendUpdates
   * input is limited to the constants of SendUpdatesEnum.
   */
  @Throws({RequestErrorTypeProvider.class})
  @MediaType(value = "application/json")
  @OutputResolver(output = CreateCalendarsEventsByCalendarIdOutputMetadataResolver.class)
  @DisplayName("Events insert")
  @Summary("Creates an event.")
  public void createCalendarsEventsByCalendarId(
            @Config RestConfiguration config,
            @Connection RestConnection connection,
            @DisplayName(value = "Calendar Id")
            @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.")
            String calendarId, @Optional
            @DisplayName("Send Updates")
            @Summary("Whether to send notifications about the creation of the new event. Note that some emails might still be sent.")
            SendUpdatesEnum sendUpdates, @Optional
            @DisplayName("Pretty Print")
            @Summary("Returns response with indentations and line breaks.")
            boolean prettyPrint, @Optional
            @DisplayName("Conference Data Version")
            @Summary("Version number of conference data supported by the API client.")
            Integer conferenceDataVersion, @Optional
            @DisplayName("Quota User")
            @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.")
            String quotaUser, @Optional
            @DisplayName("Supports Attachments")
            @Summary("Whether API client performing operation supports event attachments. Optional. The default is False.")
            boolean supportsAttachments, @Optional
            @DisplayName("Max Attendees")
            @Summary("The maximum number of attendees to include in the response.")
            Integer maxAttendees, @Optional
            @DisplayName("fields")
            @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.")
            String fields,
            @TypeResolver(CreateCalendarsEventsByCalendarIdInputMetadataResolver.class)
            @Content(primary = true) TypedValue<InputStream> eventRequestInsertContent,
            @ParameterGroup(name="Request Parameters") EntityRequestParameters parameters,
            @ParameterGroup(name="Connector Overrides") ConfigurationOverrides overrides,
            StreamingHelper streamingHelper,
            CompletionCallback<InputStream, HttpResponseAttributes> callback
    ) {
        // Template holding the single placeholder that is replaced on the next line.
        String requestPath = "/calendars/{calendarId}/events";
        // Every {calendarId} becomes the encodePathSegment result; with id primary, if encoding
        // leaves it unchanged, the path is /calendars/primary/events.
        requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));

        // sendUpdates is null-checked before getValue, so an unset enum passes null instead of
        // throwing a NullPointerException. conferenceDataVersion and maxAttendees are Integers and
        // get the same null check, because String.valueOf on a null Integer yields the text null;
        // maxAttendees 5 is sent as 5. prettyPrint and supportsAttachments are primitive booleans
        // and are always sent as true or false. quotaUser and fields are passed through unchanged,
        // and the body is attached last with the overrides' streaming type.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.POST, parameters)
            .setQueryParamFormat(QUERY_PARAM_FORMAT)
            .addHeader("content-type", "application/json")
            .addHeader("accept", "application/json")
                 .addQueryParam("sendUpdates", sendUpdates != null ? sendUpdates.getValue() : null)
                .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
                .addQueryParam("conferenceDataVersion", conferenceDataVersion != null ? String.valueOf(conferenceDataVersion) : null)
                .addQueryParam("quotaUser", quotaUser)
                .addQueryParam("supportsAttachments", String.valueOf(supportsAttachments))
                .addQueryParam("maxAttendees", maxAttendees != null ? String.valueOf(maxAttendees) : null)
                .addQueryParam("fields", fields)
        .setBody(eventRequestInsertContent, overrides.getStreamingType());

        // Sends the POST with the response timeout from the overrides group; the result is
        // delivered asynchronously through callback, so the method itself returns nothing.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
    }

}
