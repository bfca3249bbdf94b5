/*
 * Lists the events of one calendar as a paged stream instead of a single response. The operation
 * returns a MarkerPagingProvider built around a request factory lambda, which the provider calls
 * with a RestConnection to get a fresh RestRequestBuilder. The page marker travels as the
 * pageToken query parameter, and the expressions passed to the provider select nextPageToken and
 * items from each JSON payload. Because the paging provider supplies pageToken, the operation
 * exposes no pageToken or page-size argument of its own. The injected ExpressionLanguage is handed
 * to the provider so those expressions can be evaluated.
 */
package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.paging.MarkerPagingProvider;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.api.metadata.OrderByEnum;
import com.garletia.connectors.googlecalendar.internal.metadata.GetCalendarsEventsByCalendarIdPagingMetadataResolver;

import java.util.List;
import java.util.Objects;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.inject.Inject;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

/**
 *  Returns events on the specified calendar.
 */
public class GetCalendarsEventsByCalendarIdOperation
    extends BaseRestOperation
{

    /**
     * Matches the literal {calendarId} placeholder; static, so it is compiled once and shared by
     * every call.
     */
    private final static Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
    private final static RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;
    /**
     * Set by the runtime through injection, not by this class; it is only read when a paging
     * provider is created, so it must be in place before the operation runs.
     */
    @Inject
    private ExpressionLanguage expressionLanguage;

    @Throws(RequestErrorTypeProvider.class)
    @DisplayName("Events list")
    @Summary("Returns events on the specified calendar.")
    @OutputResolver(output = GetCalendarsEventsByCalendarIdPagingMetadataResolver.class)
    public PagingProvider<RestConnection, TypedValue<String>> getCalendarsEventsByCalendarId(
        @Config
        RestConfiguration config,
        @DisplayName("Calendar Id")
        @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.")
        String calendarId,
        @Optional
        @DisplayName("Time Min")
        @Summary("Lower bound (exclusive) for an event''s end time to filter by. Optional. The default is not to filter by end time.")
        String timeMin,
        @Optional
        @DisplayName("iCalUID")
        @Summary("Specifies event ID in the iCalendar format to be included in the response. Optional.")
        String iCalUid,
        @Optional
        @NullSafe
        @DisplayName("Private Extended Property")
        @Summary("Extended properties constraint specified as propertyName=value. Matches only private properties.")
        List<String> privateExtendedProperties,
        @Optional
        @DisplayName("Show Hidden Invitations")
        @Summary("Whether to include hidden invitations in the result. Optional. The default is False.")
        boolean showHiddenInvitations,
        @Optional
        @NullSafe
        @DisplayName("Shared Extended Property")
        @Summary("Extended properties constraint specified as propertyName=value. Matches only shared properties.")
        List<String> sharedExtendedProperties,
        @Optional
        @DisplayName("Pretty Print")
        @Summary("Returns response with indentations and line breaks.")
        boolean prettyPrint,
        @Optional
        @DisplayName("Quota User")
        @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.")
        String quotaUser,
        @Optional
        @DisplayName("Updated Min")
        @Summary("Lower bound for an event''s last modification time (as a RFC3339 timestamp) to filter by.")
        String updatedMin,
        @Optional
        @DisplayName("Show Deleted")
        @Summary("Whether to include deleted events (with status equals \"cancelled\") in the result.")
        boolean showDeleted,
        @Optional
        @DisplayName("Max Attendees")
        @Summary("The maximum number of attendees to include in the response.")
        Integer maxAttendees,
        @Optional
        @DisplayName("q")
        @Summary("Free text search terms to find events that match these terms in any field, except for extended properties. Optional.")
        String q,
        @Optional
        @DisplayName("Single Events")
        @Summary("Whether to expand recurring events into instances and only return single one-off events and instances of recurring events, bu...")
        boolean singleEvents,
        @Optional
        @DisplayName("fields")
        @Summary("Selector specifying which fields from items to include in a partial response. If empty, all fields will be returned.")
        String fields,
        @Optional
        @DisplayName("Order By")
        @Summary("The order of the events returned in the result. Optional. The default is an unspecified, stable order.")
        OrderByEnum orderBy,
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
        StreamingHelper streamingHelper)
    {
        // The factory captures the method arguments and computes the path and the query parameters
        // inside its body, so each call builds a new, independent builder and no builder is shared
        // between requests.
        Function<RestConnection, RestRequestBuilder> requestFactory = (RestConnection connection)-> {
            String requestPath = "/calendars/{calendarId}/events";
            // The encoded calendar id replaces every {calendarId} occurrence; for an id such as
            // primary the path becomes /calendars/primary/events.
            requestPath = (CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId)));
            // The two extended-property lists are @NullSafe, so an omitted list arrives empty
            // rather than null, and null elements are filtered out, turning [a=1, null, b=2] into
            // [a=1, b=2]. Primitive booleans are always sent as true or false. maxAttendees and
            // orderBy pass null when absent; orderBy sends the enum's getValue() text, not its
            // constant name.
            RestRequestBuilder builder_ = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters).setQueryParamFormat(QUERY_PARAM_FORMAT).addHeader("accept", "application/json").addQueryParam("timeMin",  timeMin).addQueryParam("iCalUID",  iCalUid).addQueryParams("privateExtendedProperty", privateExtendedProperties.stream().filter(Objects :: nonNull).collect(Collectors.toList())).addQueryParam("showHiddenInvitations",  String.valueOf(showHiddenInvitations)).addQueryParams("sharedExtendedProperty", sharedExtendedProperties.stream().filter(Objects :: nonNull).collect(Collectors.toList())).addQueryParam("prettyPrint",  String.valueOf(prettyPrint)).addQueryParam("quotaUser",  quotaUser).addQueryParam("updatedMin",  updatedMin).addQueryParam("showDeleted",  String.valueOf(showDeleted)).addQueryParam("maxAttendees",  ((maxAttendees!= null)?String.valueOf(maxAttendees):null)).addQueryParam("q",  q).addQueryParam("singleEvents",  String.valueOf(singleEvents)).addQueryParam("fields",  fields).addQueryParam("orderBy",  ((orderBy!= null)?orderBy.getValue():null)).addQueryParam("timeZone",  timeZone).addQueryParam("timeMax",  timeMax);
            return builder_;
        }
        ;
        // The arguments name the marker query parameter pageToken, the expression that reads the
        // next token from the payload, the request factory, the expression language, the streaming
        // helper, the expression that selects items from each page, the media type resolved from
        // the configuration, and the response timeout taken from the overrides.
        return new MarkerPagingProvider("pageToken", "#[payload.nextPageToken]", requestFactory, expressionLanguage, streamingHelper, "#[payload.items]", resolveDefaultResponseMediaType(config), overrides.getResponseTimeoutAsMillis());
    }

}
