/*
 * Fetches one calendar event with an HTTP GET and streams the raw JSON response back to the
 * caller. The calendar and event identifiers are each URL-encoded and substituted into the path
 * template, then the optional arguments are added as query parameters on a RestRequestBuilder. The
 * inherited doRequest sends the request and reports the result or the error through the completion
 * callback, so the method itself returns nothing. The two path patterns and the query format are
 * static, so they are shared by every call and compiled once when the class loads.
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
import com.garletia.connectors.googlecalendar.internal.metadata.GetCalendarsEventsByCalendarIdEventIdOutputMetadataResolver;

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
 *  Returns an event.
 */
public class GetCalendarsEventsByCalendarIdEventIdOperation
    extends BaseRestOperation
{

    /**
     * Each pattern matches only the literal placeholder text including its braces; the opening
     * brace is escaped because it would otherwise start a regex quantifier.
     */
    private final static Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
    private final static Pattern EVENT_ID_PATTERN = Pattern.compile("\\{eventId}");
    /**
     * The same query format is applied to every request this operation builds.
     */
    private final static RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

    /**
     * Runs as a non-blocking Mule operation: the void return plus the CompletionCallback means the
     * response body and HttpResponseAttributes reach the flow through the callback once doRequest
     * completes.
     */
    @Throws(RequestErrorTypeProvider.class)
    @DisplayName("Events get")
    @Summary("Returns an event.")
    @MediaType("application/json")
    @OutputResolver(output = GetCalendarsEventsByCalendarIdEventIdOutputMetadataResolver.class)
    public void getCalendarsEventsByCalendarIdEventId(
        @Config
        RestConfiguration config,
        @Connection
        RestConnection connection,
        @DisplayName("Calendar Id")
        @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.")
        String calendarId,
        @DisplayName("Event Id")
        @Summary("Event identifier.")
        String eventId,
        @Optional
        @DisplayName("Pretty Print")
        @Summary("Returns response with indentations and line breaks.")
        boolean prettyPrint,
        @Optional
        @DisplayName("Quota User")
        @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.")
        String quotaUser,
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
        @ParameterGroup(name = "Request Parameters")
        NonEntityRequestParameters parameters,
        @ParameterGroup(name = "Connector Overrides")
        ConfigurationOverrides overrides,
      
        StreamingHelper streamingHelper,
        CompletionCallback<InputStream, HttpResponseAttributes> wereCallback)
    {
        // The template is filled in two passes, calendar first and then event, each replacing
        // every occurrence of its placeholder; for ids that need no escaping, such as primary and
        // abc, the path becomes /calendars/primary/events/abc.
        String requestPath = "/calendars/{calendarId}/events/{eventId}";
        requestPath = (CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId)));
        requestPath = (EVENT_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(eventId)));
        // prettyPrint is a primitive boolean, so it is always sent as true or false, while
        // maxAttendees is guarded because String.valueOf on a null Integer would produce the text
        // "null"; when it is absent the builder receives a real null instead.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters).setQueryParamFormat(QUERY_PARAM_FORMAT).addHeader("accept", "application/json").addQueryParam("prettyPrint",  String.valueOf(prettyPrint)).addQueryParam("quotaUser",  quotaUser).addQueryParam("maxAttendees",  ((maxAttendees!= null)?String.valueOf(maxAttendees):null)).addQueryParam("fields",  fields).addQueryParam("timeZone",  timeZone);
        // The response timeout comes from the per-call overrides group, not from the shared
        // configuration.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, wereCallback);
    }

}
