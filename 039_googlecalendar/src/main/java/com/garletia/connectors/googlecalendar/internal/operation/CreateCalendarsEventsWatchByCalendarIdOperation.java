package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.api.metadata.OrderByEnum;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsEventsWatchByCalendarIdInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsEventsWatchByCalendarIdOutputMetadataResolver;

import java.io.InputStream;
import java.util.List;
import java.util.Objects;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.metadata.TypeResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Content;
import org.mule.runtime.extension.api.annotation.param.MediaType;
import org.mule.runtime.extension.api.annotation.param.NullSafe;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Mule operation that sends a POST to /calendars/{calendarId}/events/watch. Filter arguments go
 * into the query string and the channel JSON goes in the body. The response stream and HTTP
 * attributes are handed back through the completion callback.
 */
public class CreateCalendarsEventsWatchByCalendarIdOperation extends BaseRestOperation {

  /**
   * Matches the literal "{calendarId}" token in the path template. The braces are the only reason
   * for the escaping. Only this one placeholder exists in the path.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  /**
   * Every query parameter of this request uses this format. It matters most for
   * privateExtendedProperty and sharedExtendedProperty, which pass several values under one name.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Watch for changes to Events resources.
   *
   * @param config        Configuration for creating actual connections to the REST API (This field is required).
   * @param connection    The connection to use for the requests.
   * @param calendarId    Calendar identifier. To retrieve calendar IDs call the calendarList.list method. (This field is
   *                      required).
   * @param timeMin       Lower bound (exclusive) for an event''s end time to filter by. Optional. The default is not to filter by
   *                      end time. (This field is optional).
   * @param iCalUid       Specifies event ID in the iCalendar format to be included in the response. Optional. (This field is
   *                      optional).
   * @param prettyPrint   Returns response with indentations and line breaks. (This field is optional).
   * @param pageToken     Token specifying which result page to return. Optional. (This field is optional).
   * @param quotaUser     An opaque string that represents a user for quota purposes. Must not exceed 40 characters. (This field is
   *                      optional).
   * @param updatedMin    Lower bound for an event''s last modification time (as a RFC3339 timestamp) to filter by. (This field
   *                      is optional).
   * @param showDeleted   Whether to include deleted events (with status equals \"cancelled\") in the result. (This field is
   *                      optional).
   * @param maxAttendees  The maximum number of attendees to include in the response. (This field is optional).
   * @param q             Free text search terms to find events that match these terms in any field, except for extended properties.
   *                      Optional. (This field is optional).
   * @param singleEvents  Whether to expand recurring events into instances and only return single one-off events and instances of
   *                      recurring events. (This field is optional).
   * @param fields        Selector specifying which fields to include in a partial response. If empty, all fields will be returned.
   *                      (This field is optional).
   * @param orderBy       The order of the events returned in the result. Optional. The default is an unspecified, stable
   *                      order. (This field is optional).
   * @param syncToken     Token obtained from the nextSyncToken field returned on the last page of results from the previous list
   *                      request. (This field is optional).
   * @param timeZone      Time zone used in the response. Optional. The default is the time zone of the calendar. (This field is
   *                      optional).
   * @param timeMax       Upper bound (exclusive) for an event''s start time to filter by. Optional. The default is not to filter by
   *                      start time. (This field is optional).
   * @param streamingHelper Helper object to create streams from operation results.
   * @param callback        Used to provide or signal results back to Mule.
   */
  @Throws({RequestErrorTypeProvider.class})
  @DisplayName("Events watch")
  @Summary("Watch for changes to Events resources.")
  @MediaType("application/json")
  @OutputResolver(output = CreateCalendarsEventsWatchByCalendarIdOutputMetadataResolver.class)
  public void createCalendarsEventsWatchByCalendarId(@Config RestConfiguration config, @Connection RestConnection connection,
                                                     @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
                                                     @Optional @DisplayName("Time Min") @Summary("Lower bound (exclusive) for an event''s end time to filter by. Optional. The default is not to filter by end time.") String timeMin,
                                                     @Optional @DisplayName("iCalUID") @Summary("Specifies event ID in the iCalendar format to be included in the response. Optional.") String iCalUid,
                                                     @Optional @NullSafe @DisplayName("Private Extended Property") @Summary("Extended properties constraint specified as propertyName=value. Matches only private properties.") List<String> privateExtendedProperties,
                                                     @Optional @DisplayName("Show Hidden Invitations") @Summary("Whether to include hidden invitations in the result. Optional. The default is False.") boolean showHiddenInvitations,
                                                     @Optional @DisplayName("Max Results") @Summary("Maximum number of events returned on one result page.") Integer maxResults,
                                                     @Optional @NullSafe @DisplayName("Shared Extended Property") @Summary("Extended properties constraint specified as propertyName=value. Matches only shared properties.") List<String> sharedExtendedProperties,
                                                     @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
                                                     @Optional @DisplayName("Page Token") @Summary("Token specifying which result page to return. Optional.") String pageToken,
                                                     @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
                                                     @Optional @DisplayName("Updated Min") @Summary("Lower bound for an event''s last modification time (as a RFC3339 timestamp) to filter by.") String updatedMin,
                                                     @Optional @DisplayName("Show Deleted") @Summary("Whether to include deleted events (with status equals \"cancelled\") in the result.") boolean showDeleted,
                                                     @Optional @DisplayName("Max Attendees") @Summary("The maximum number of attendees to include in the response.") Integer maxAttendees,
                                                     @Optional @DisplayName("q") @Summary("Free text search terms to find events that match these terms in any field, except for extended properties. Optional.") String q,
                                                     @Optional @DisplayName("Single Events") @Summary("Whether to expand recurring events into instances and only return single one-off events and instances of recurring events, bu...") boolean singleEvents,
                                                     @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
                                                     @Optional @DisplayName("Order By") @Summary("The order of the events returned in the result. Optional. The default is an unspecified, stable order.") OrderByEnum orderBy,
                                                     @Optional @DisplayName("Sync Token") @Summary("Token obtained from the nextSyncToken field returned on the last page of results from the previous list request.") String syncToken,
                                                     @Optional @DisplayName("Time Zone") @Summary("Time zone used in the response. Optional. The default is the time zone of the calendar.") String timeZone,
                                                     @Optional @DisplayName("Time Max") @Summary("Upper bound (exclusive) for an event''s start time to filter by. Optional. The default is not to filter by start time.") String timeMax,
                                                     @Content(primary = true) @TypeResolver(CreateCalendarsEventsWatchByCalendarIdInputMetadataResolver.class) TypedValue<InputStream> channelRequestContent,
                                                     @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                                                     @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                                     StreamingHelper streamingHelper,
                                                     CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // The template keeps the placeholder so the substitution below has exactly one token to
    // replace. The path must be complete before the builder is created, because the builder
    // receives it in its constructor.
    String requestPath = "/calendars/{calendarId}/events/watch";
    // The calendar id is percent-encoded as one path segment. For example, "primary" gives
    // "/calendars/primary/events/watch". calendarId is the one required argument; a null value
    // fails here before any request is built.
    requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));
    // Primitive boolean flags are always sent, even when the user leaves them unset.
    // String.valueOf turns them into "true" or "false", so an unset showDeleted still goes out as
    // showDeleted=false. Boxed numbers and orderBy are passed as null when absent rather than as
    // the text "null"; maxResults 250 becomes "250". The extended-property lists are @NullSafe, so
    // they are never null. Their null entries are dropped, and an empty list is passed as an empty
    // list. orderBy is sent as the enum's getValue() text, not its Java name. The body is set last
    // and uses the streaming type from the connector overrides.
    RestRequestBuilder builder =
        new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.POST, parameters)
            .setQueryParamFormat(QUERY_PARAM_FORMAT)
            .addHeader("content-type", "application/json")
            .addHeader("accept", "application/json")
            .addQueryParam("timeMin", timeMin)
            .addQueryParam("iCalUID", iCalUid)
            .addQueryParams("privateExtendedProperty", privateExtendedProperties.stream().filter(Objects::nonNull).collect(
                                                                                                                           Collectors
                                                                                                                               .toList()))
            .addQueryParam("showHiddenInvitations", String.valueOf(showHiddenInvitations))
            .addQueryParam("maxResults", maxResults != null ? String.valueOf(maxResults) : null)
            .addQueryParams("sharedExtendedProperty", sharedExtendedProperties.stream().filter(Objects::nonNull).collect(
                                                                                                                         Collectors
                                                                                                                             .toList()))
            .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
            .addQueryParam("pageToken", pageToken)
            .addQueryParam("quotaUser", quotaUser)
            .addQueryParam("updatedMin", updatedMin)
            .addQueryParam("showDeleted", String.valueOf(showDeleted))
            .addQueryParam("maxAttendees", maxAttendees != null ? String.valueOf(maxAttendees) : null)
            .addQueryParam("q", q)
            .addQueryParam("singleEvents", String.valueOf(singleEvents))
            .addQueryParam("fields", fields)
            .addQueryParam("orderBy", orderBy != null ? orderBy.getValue() : null)
            .addQueryParam("syncToken", syncToken)
            .addQueryParam("timeZone", timeZone)
            .addQueryParam("timeMax", timeMax)
            .setBody(channelRequestContent, overrides.getStreamingType());
    // The method returns nothing. The response, or a RequestErrorTypeProvider error, reaches Mule
    // only through the callback. The response timeout comes from the per-operation overrides.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

}
