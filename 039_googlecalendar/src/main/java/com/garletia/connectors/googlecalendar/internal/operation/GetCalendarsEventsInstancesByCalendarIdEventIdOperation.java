/*
 * Returns the instances of one recurring event as a single streamed JSON response, with no
 * automatic paging. Both identifiers are URL-encoded and substituted into the path template, and
 * every optional argument is added as a query parameter on a RestRequestBuilder. The inherited
 * doRequest sends the GET and delivers the body or the error through the completion callback.
 * pageToken and maxResults are ordinary arguments here, so a caller who wants the next page must
 * read the token from the previous response and pass it in on another call.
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
import com.garletia.connectors.googlecalendar.internal.metadata.GetCalendarsEventsInstancesByCalendarIdEventIdOutputMetadataResolver;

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

/**
 *  Returns instances of the specified recurring event.
 */
public class GetCalendarsEventsInstancesByCalendarIdEventIdOperation
    extends BaseRestOperation
{

    /**
     * These literal-placeholder patterns are static and compiled once, then shared by every
     * invocation.
     */
    private final static Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
    private final static Pattern EVENT_ID_PATTERN = Pattern.compile("\\{eventId}");
    /**
     * Every request from this operation is built with the same query format.
     */
    private final static RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

    /**
     * The void return together with the CompletionCallback makes this a non-blocking operation;
     * its output reaches the flow only when doRequest calls the callback.
     */
    @Throws(RequestErrorTypeProvider.class)
    @DisplayName("Events instances")
    @Summary("Returns instances of the specified recurring event.")
    @MediaType("application/json")
    @OutputResolver(output = GetCalendarsEventsInstancesByCalendarIdEventIdOutputMetadataResolver.class)
    public void getCalendarsEventsInstancesByCalendarIdEventId(
        @Config
        RestConfiguration config,
        @Connection
        RestConnection connection,
        @DisplayName("Calendar Id")
        @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.")
        String calendarId,
        @DisplayName("Event Id")
        @Summary("Recurring event identifier.")
        String eventId,
        @Optional
        @DisplayName("Time Min")
        @Summary("Lower bound (inclusive) for an event''s end time to filter by. Optional. The default is not to filter by end time.")
        String timeMin,
        @Optional
        @DisplayName("Max Results")
        @Summary("Maximum number of events returned on one result page. By default the value is 250 events.")
        Integer maxResults,
        @Optional
        @DisplayName("Pretty Print")
        @Summary("Returns response with indentations and line breaks.")
        boolean prettyPrint,
        @Optional
        @DisplayName("Page Token")
        @Summary("Token specifying which result page to return. Optional.")
        String pageToken,
        @Optional
        @DisplayName("Quota User")
        @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.")
        String quotaUser,
        @Optional
        @DisplayName("Show Deleted")
        @Summary("Whether to include deleted events (with status equals \"cancelled\") in the result.")
        boolean showDeleted,
        @Optional
        @DisplayName("Original Start")
        @Summary("The original start time of the instance in the result. Optional.")
        String originalStart,
        @Optional
        @DisplayName("Max Attendees")
        @Summary("The maximum number of attendees to include in the response.")
        Integer maxAttendees,
        @Optional
        @DisplayName("fields")
        @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.")
        String fields,
        @Optional
        @DisplayName("Time Zone")
        @Summary("Time zone used in the response. Optional. The default is the time zone of the calendar.")
        String timeZone,
        @Optional
        @DisplayName("Time Max")
        @Summary("Upper bound (exclusive) for an event''s start time to filter by. Optional. The default is not to filter by start time.")
        String timeMax,
        @ParameterGroup(name = "Request Parameters")
        NonEntityRequestParameters parameters,
        @ParameterGroup(name = "Connector Overrides")
        ConfigurationOverrides overrides,
      
        StreamingHelper streamingHelper,
        CompletionCallback<InputStream, HttpResponseAttributes> wereCallback)
    {
        // The calendar placeholder is filled before the event placeholder, each encoded and
        // replaced wherever it occurs; ids primary and abc give
        // /calendars/primary/events/abc/instances.
        String requestPath = "/calendars/{calendarId}/events/{eventId}/instances";
        requestPath = (CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId)));
        requestPath = (EVENT_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(eventId)));
        // The Integer arguments maxResults and maxAttendees are null-guarded so that an omitted
        // value is passed as null instead of the text "null" that String.valueOf would produce,
        // while the primitive booleans prettyPrint and showDeleted are always sent as true or
        // false.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters).setQueryParamFormat(QUERY_PARAM_FORMAT).addHeader("accept", "application/json").addQueryParam("timeMin",  timeMin).addQueryParam("maxResults",  ((maxResults!= null)?String.valueOf(maxResults):null)).addQueryParam("prettyPrint",  String.valueOf(prettyPrint)).addQueryParam("pageToken",  pageToken).addQueryParam("quotaUser",  quotaUser).addQueryParam("showDeleted",  String.valueOf(showDeleted)).addQueryParam("originalStart",  originalStart).addQueryParam("maxAttendees",  ((maxAttendees!= null)?String.valueOf(maxAttendees):null)).addQueryParam("fields",  fields).addQueryParam("timeZone",  timeZone).addQueryParam("timeMax",  timeMax);
        // The timeout comes from the per-call overrides, and the result goes out through the
        // callback rather than as a return value.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, wereCallback);
    }

}
