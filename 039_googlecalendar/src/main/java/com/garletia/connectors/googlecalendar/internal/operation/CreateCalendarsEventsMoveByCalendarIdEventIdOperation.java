/*
 * Sends a POST that moves an event from a source calendar to a destination calendar, placing the
 * calendar id and the event id in the path and the destination and other options in the query
 * string. No body is set, which fits its use of NonEntityRequestParameters and the absence of a
 * content-type header. The method builds one RestRequestBuilder and passes it to the inherited
 * doRequest, and results come back only through the completion callback.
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
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsEventsMoveByCalendarIdEventIdOutputMetadataResolver;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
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

public class CreateCalendarsEventsMoveByCalendarIdEventIdOperation extends BaseRestOperation {

	/**
	 * Matches the literal {calendarId} placeholder; the unmatched closing brace needs no escape in
	 * Java regex.
	 */
	private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
	/**
	 * Matches the literal {eventId} placeholder and is applied after the calendar id has been
	 * substituted.
	 */
	private static final Pattern EVENT_ID_PATTERN = Pattern.compile("\\{eventId}");
	private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

	@Throws(RequestErrorTypeProvider.class)
	@DisplayName("Events move")
	@Summary("Moves an event to another calendar, i.e. changes an event''s organizer.")
	@MediaType("application/json")
	@OutputResolver(output = CreateCalendarsEventsMoveByCalendarIdEventIdOutputMetadataResolver.class)
	public void createCalendarsEventsMoveByCalendarIdEventId(
			@Config RestConfiguration config,
			@Connection RestConnection connection,
			@DisplayName("Calendar Id") @Summary("Calendar identifier of the source calendar where the event currently is on.") String calendarId,
			@DisplayName("Event Id") @Summary("Event identifier.") String eventId,
			@Optional @DisplayName("Send Updates") @Summary("Guests who should receive notifications about the change of the event''s organizer.") SendUpdatesEnum sendUpdates,
			@Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
			@Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
			@Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
			@DisplayName("destination") @Summary("Calendar identifier of the target calendar where the event is to be moved to.") String destination,
			@ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
			@ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
			StreamingHelper streamingHelper, 
			CompletionCallback<InputStream, HttpResponseAttributes> callback
	) {

        // With calendarId "primary" and eventId "abc123" the two replacements below turn this into
        // /calendars/primary/events/abc123/move.
        String requestPath = "/calendars/{calendarId}/events/{eventId}/move";

        // Both ids are required: a null value makes replaceAll throw NullPointerException before
        // any request is built.
        requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));

        requestPath = EVENT_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(eventId));

        RestRequestBuilder builder = new RestRequestBuilder(
                    connection.getBaseUri(),
                    requestPath, HttpConstants.Method.POST, parameters
                )
                .setQueryParamFormat(QUERY_PARAM_FORMAT)
				.addHeader("accept", "application/json")
				.addQueryParam("sendUpdates", (sendUpdates != null)?sendUpdates.getValue():null)
				.addQueryParam("prettyPrint", String.valueOf(prettyPrint))
				.addQueryParam("quotaUser", quotaUser)
				.addQueryParam("fields", fields)
				.addQueryParam("destination", destination);

        // The response timeout comes from the per-call overrides; the outcome is delivered through
        // callback since this method returns void.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
	}
}
