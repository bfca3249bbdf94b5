/*
 * Updates one event by sending a PUT with a JSON event body to
 * /calendars/{calendarId}/events/{eventId} under the connection's base URI. Both ids are encoded
 * and substituted into the template in turn, and a RestRequestBuilder then collects the JSON
 * headers, seven query parameters and the content stream. The builder goes to the inherited
 * doRequest together with the config, the connection and the overrides' timeout, and the outcome
 * arrives through the CompletionCallback instead of a return value. Optional parameters come in
 * two kinds: object types arrive as null when unset, while the two booleans default to false.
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
import com.garletia.connectors.googlecalendar.internal.metadata.UpdateCalendarsEventsByCalendarIdEventIdInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.UpdateCalendarsEventsByCalendarIdEventIdOutputMetadataResolver;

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

@SuppressWarnings("unused")
public class UpdateCalendarsEventsByCalendarIdEventIdOperation extends BaseRestOperation {
    /**
     * Each pattern matches only its own literal placeholder, so substituting one leaves the other
     * placeholder in the template untouched.
     */
    private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
    private static final Pattern EVENT_ID_PATTERN = Pattern.compile("\\{eventId}");
    /**
     * Same query parameter layout for every request built here.
     */
    private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

    /**
     * Declared errors come from RequestErrorTypeProvider, and the input and output shapes come
     * from the two metadata resolvers named for this operation.
     */
    @Throws(RequestErrorTypeProvider.class)
    @DisplayName("Events update")
    @Summary("Updates an event.")
    @MediaType("application/json")
    @OutputResolver(output = UpdateCalendarsEventsByCalendarIdEventIdOutputMetadataResolver.class)
    public void updateCalendarsEventsByCalendarIdEventId(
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
            @Content(primary = true) @TypeResolver(UpdateCalendarsEventsByCalendarIdEventIdInputMetadataResolver.class) TypedValue<InputStream> eventRequestUpdateContent,
            @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
        @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
            StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback) {
        String requestPath = "/calendars/{calendarId}/events/{eventId}";
        requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));
        // With calendarId primary and an eventId that encoding leaves unchanged, say abc123, the
        // path goes from the template to /calendars/primary/events/{eventId} and then to
        // /calendars/primary/events/abc123.
        requestPath = EVENT_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(eventId));
        // sendUpdates is sent as the enum's getValue() text, or null when no choice was made, and
        // the two Integer options follow the same null rule. prettyPrint and supportsAttachments
        // are primitives, so String.valueOf always yields true or false. Both parameters therefore
        // carry a value on every call, false when the user set nothing.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.PUT, parameters)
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
            .setBody(eventRequestUpdateContent, overrides.getStreamingType());
        // Hands off the built request with the overrides' timeout in milliseconds. The response
        // stream and its attributes reach the flow only through callback.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
    }
}
