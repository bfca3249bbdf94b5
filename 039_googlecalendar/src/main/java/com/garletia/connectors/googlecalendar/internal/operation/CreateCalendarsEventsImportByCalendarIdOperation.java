/*
 * Sends a POST that imports an event into one calendar: the calendar id is percent-encoded into
 * the path template, the optional flags become query parameters, and the caller's content stream
 * becomes the JSON body. All request assembly happens in the single operation method, which hands
 * the finished builder to the inherited doRequest together with the callback. The method returns
 * nothing, so the response stream and its HTTP attributes reach the caller only through that
 * callback. The two static constants are set once per class and shared read-only by every
 * invocation.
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
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsEventsImportByCalendarIdInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsEventsImportByCalendarIdOutputMetadataResolver;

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

public class CreateCalendarsEventsImportByCalendarIdOperation extends BaseRestOperation {

	/**
	 * Only the opening brace needs escaping; Java regex treats an unmatched closing brace as a
	 * literal, so this matches the exact text {calendarId} in the path template.
	 */
	private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
	/**
	 * Shared by every call and applied with setQueryParamFormat before any query parameter is
	 * added to the builder.
	 */
	private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

	@Throws(RequestErrorTypeProvider.class)
	@DisplayName("Events import")
	@Summary("Imports an event. This operation is used to add a private copy of an existing event to a calendar.")
	@MediaType("application/json")
	@OutputResolver(output = CreateCalendarsEventsImportByCalendarIdOutputMetadataResolver.class)
	public void createCalendarsEventsImportByCalendarId(
			@Config RestConfiguration config,
			@Connection RestConnection connection,
			@DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
			@Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
			@Optional @DisplayName("Conference Data Version") @Summary("Version number of conference data supported by the API client.") Integer conferenceDataVersion,
			@Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
			@Optional @DisplayName("Supports Attachments") @Summary("Whether API client performing operation supports event attachments. Optional. The default is False.") boolean supportsAttachments,
			@Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
			@Content(primary = true) @TypeResolver(CreateCalendarsEventsImportByCalendarIdInputMetadataResolver.class) TypedValue<InputStream> eventRequestImportContent,
			@ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
			@ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
			StreamingHelper streamingHelper, 
			CompletionCallback<InputStream, HttpResponseAttributes> callback
	) {

        // The template holds exactly one {calendarId} placeholder, so the single replacement below
        // leaves no braces in the final path.
        String requestPath = "/calendars/{calendarId}/events/import";

        // The placeholder is always in the template, so a null calendarId makes replaceAll throw
        // NullPointerException before any request is built. The id goes in percent-encoded: "primary"
        // yields "/calendars/primary/events/import".
        requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));

        // Unlike the move and quick-add operations, this request carries a body, which is why it
        // takes EntityRequestParameters and sets a content-type header alongside accept.
        RestRequestBuilder builder = new RestRequestBuilder(
                    connection.getBaseUri(),
                    requestPath, HttpConstants.Method.POST, parameters
                )
                .setQueryParamFormat(QUERY_PARAM_FORMAT)
                .addHeader("content-type", "application/json")
				.addHeader("accept", "application/json")
				.addQueryParam("prettyPrint", String.valueOf(prettyPrint))
				.addQueryParam("conferenceDataVersion", (conferenceDataVersion != null) ? String.valueOf(conferenceDataVersion) : null)
				.addQueryParam("quotaUser", quotaUser)
				.addQueryParam("supportsAttachments", String.valueOf(supportsAttachments))
				.addQueryParam("fields", fields)
                .setBody(eventRequestImportContent, overrides.getStreamingType());

        // The response timeout also comes from the overrides group, while config and connection
        // supply the rest; the callback passed here is the only way the outcome leaves this
        // method.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
	}
}
