/*
 * Updates an entry in the current user's calendar list by sending a PUT with a JSON body to
 * /users/me/calendarList/{calendarId} on the connection's base URI. Only calendarId is substituted
 * into the path; the me segment is fixed text. The operation method builds a RestRequestBuilder
 * with JSON headers, four query parameters and the streamed content. The inherited doRequest then
 * sends it with the config, connection and override timeout, and the result is delivered through
 * the CompletionCallback.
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
import com.garletia.connectors.googlecalendar.internal.metadata.UpdateUsersMeCalendarListByCalendarIdInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.UpdateUsersMeCalendarListByCalendarIdOutputMetadataResolver;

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
public class UpdateUsersMeCalendarListByCalendarIdOperation extends BaseRestOperation {
    /**
     * Literal {calendarId} placeholder, compiled once and reused by each call.
     */
    private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
    /**
     * Query parameter layout used for every request from this class.
     */
    private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

    /**
     * The method is void: the response reaches the flow through callback, not through a return
     * value.
     */
    @Throws(RequestErrorTypeProvider.class)
    @DisplayName("Calendar List update")
    @Summary("Updates an existing calendar on the user''s calendar list.")
    @MediaType("application/json")
    @OutputResolver(output = UpdateUsersMeCalendarListByCalendarIdOutputMetadataResolver.class)
    public void updateUsersMeCalendarListByCalendarId(
            @Config RestConfiguration config,
            @Connection RestConnection connection,
            @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
            @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
            @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
            @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
            @Optional @DisplayName("Color Rgb Format") @Summary("Whether to use the foregroundColor and backgroundColor fields to write the calendar colors (RGB).") boolean colorRgbFormat,
            @Content(primary = true) @TypeResolver(UpdateUsersMeCalendarListByCalendarIdInputMetadataResolver.class) TypedValue<InputStream> calendarListEntryRequestContent,
            @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
        @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
            StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback) {
        String requestPath = "/users/me/calendarList/{calendarId}";
        // The encoded calendarId replaces the placeholder. With an id that encoding leaves
        // unchanged, such as primary, the path becomes /users/me/calendarList/primary.
        requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));
        // quotaUser and fields are passed as given, and are null when unset. prettyPrint and
        // colorRgbFormat are primitive booleans, so String.valueOf turns them into true or false
        // and both are included on every call, false by default. The body stream uses the
        // streaming type chosen in the overrides.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.PUT, parameters)
            .setQueryParamFormat(QUERY_PARAM_FORMAT)
            .addHeader("content-type", "application/json")
            .addHeader("accept", "application/json")
            .addQueryParam("quotaUser", quotaUser)
            .addQueryParam("fields", fields)
            .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
            .addQueryParam("colorRgbFormat", String.valueOf(colorRgbFormat))
            .setBody(calendarListEntryRequestContent, overrides.getStreamingType());
        // The timeout is the overrides' value in milliseconds. streamingHelper and callback let
        // the response arrive as a stream together with its HTTP attributes.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
    }
}
