/*
 * Updates one calendar's metadata by sending its JSON body in a PUT to /calendars/{calendarId}
 * relative to the connection's base URI. The operation method fills the path template and builds a
 * RestRequestBuilder with fixed JSON headers, the optional quotaUser query parameter and the
 * streamed content. It then passes the builder to the inherited doRequest along with the config,
 * the connection and a timeout taken from the overrides. Nothing is returned: the response arrives
 * through the CompletionCallback as an InputStream body plus HttpResponseAttributes.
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
import com.garletia.connectors.googlecalendar.internal.metadata.UpdateCalendarsByCalendarIdInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.UpdateCalendarsByCalendarIdOutputMetadataResolver;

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
public class UpdateCalendarsByCalendarIdOperation extends BaseRestOperation {
    /**
     * Matches the literal text {calendarId}. The opening brace is escaped so the regex engine does
     * not read it as a quantifier, and the pattern is compiled once and shared by all calls.
     */
    private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
    /**
     * Query parameter layout handed to every builder this class creates.
     */
    private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

    /**
     * The method is void because the outcome reaches the flow only through callback, which
     * doRequest receives as its last argument.
     */
    @Throws(RequestErrorTypeProvider.class)
    @DisplayName("Calendars update")
    @Summary("Updates metadata for a calendar.")
    @MediaType("application/json")
    @OutputResolver(output = UpdateCalendarsByCalendarIdOutputMetadataResolver.class)
    public void updateCalendarsByCalendarId(
            @Config RestConfiguration config,
            @Connection RestConnection connection,
            @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
            @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
            @Content(primary = true) @TypeResolver(UpdateCalendarsByCalendarIdInputMetadataResolver.class) TypedValue<InputStream> calendarRequestContent,
            @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
        @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
            StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback) {
        String requestPath = "/calendars/{calendarId}";
        // The id goes through encodePathSegment before it replaces the placeholder. With an id
        // that encoding leaves unchanged, such as primary, the path becomes /calendars/primary.
        requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));
        // The headers fix JSON in both directions. quotaUser is passed even when the optional
        // value was left unset, in which case it is null. The body stream is attached with the
        // streaming type chosen in the overrides.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.PUT, parameters)
            .setQueryParamFormat(QUERY_PARAM_FORMAT)
            .addHeader("content-type", "application/json")
            .addHeader("accept", "application/json")
            .addQueryParam("quotaUser", quotaUser)
            .setBody(calendarRequestContent, overrides.getStreamingType());
        // The response timeout comes from the overrides in milliseconds. The streaming helper and
        // callback are passed on so the response can be delivered as a stream once the request
        // finishes.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
    }
}
