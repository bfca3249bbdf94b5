/*
 * Sends a POST that asks the calendar service to create an event from a free-text description,
 * with that text carried as a query parameter instead of a request body. The calendar id fills the
 * single path placeholder, the options become query parameters, and the assembled builder goes to
 * the inherited doRequest. The outcome arrives only through the completion callback, since the
 * method returns void.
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
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsEventsQuickAddByCalendarIdOutputMetadataResolver;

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

public class CreateCalendarsEventsQuickAddByCalendarIdOperation extends BaseRestOperation {

	/**
	 * Matches the literal {calendarId} placeholder; only the opening brace needs escaping in Java
	 * regex.
	 */
	private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
	/**
	 * Shared by every call and applied before any query parameter is added.
	 */
	private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

	@Throws(RequestErrorTypeProvider.class)
	@DisplayName("Events quick Add")
	@Summary("Creates an event based on a simple text string.")
	@MediaType("application/json")
	@OutputResolver(output = CreateCalendarsEventsQuickAddByCalendarIdOutputMetadataResolver.class)
	public void createCalendarsEventsQuickAddByCalendarId(
			@Config RestConfiguration config,
			@Connection RestConnection connection,
			@DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
			@Optional @DisplayName("Send Updates") @Summary("Guests who should receive notifications about the creation of the new event.") SendUpdatesEnum sendUpdates,
			@Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
			@DisplayName("text") @Summary("The text describing the event to be created.") String text,
			@Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
			@Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
			@ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
			@ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
			StreamingHelper streamingHelper, 
			CompletionCallback<InputStream, HttpResponseAttributes> callback
	) {

        // With calendarId "primary" the replacement below yields
        // /calendars/primary/events/quickAdd.
        String requestPath = "/calendars/{calendarId}/events/quickAdd";

        // A null calendarId makes replaceAll throw NullPointerException, so the id is effectively
        // required before the builder exists.
        requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));

        // No body and no content-type header are set, matching the NonEntityRequestParameters
        // group this operation takes.
        RestRequestBuilder builder = new RestRequestBuilder(
                    connection.getBaseUri(),
                    requestPath, HttpConstants.Method.POST, parameters
                )
                .setQueryParamFormat(QUERY_PARAM_FORMAT)
				.addHeader("accept", "application/json")
				.addQueryParam("sendUpdates", (sendUpdates != null)?sendUpdates.getValue():null)
				.addQueryParam("prettyPrint", String.valueOf(prettyPrint))
				.addQueryParam("text", text)
				.addQueryParam("quotaUser", quotaUser)
				.addQueryParam("fields", fields);

        // The timeout comes from the per-call overrides group; the response reaches the caller
        // through callback.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
	}
}
