/*
 * Exposes a connector operation that POSTs a JSON channel description to
 * /calendars/{calendarId}/acl/watch, asking to be notified of changes to a calendar's access
 * rules. The method puts the encoded calendar id into the path template. It then sets the fixed
 * JSON headers, the paging and sync query parameters and the streamed channel body on one
 * RestRequestBuilder. The inherited doRequest sends it, and the response stream and HTTP
 * attributes come back through the CompletionCallback instead of a return value.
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
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsAclWatchByCalendarIdInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsAclWatchByCalendarIdOutputMetadataResolver;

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

/**
 * CreateCalendarsAclWatch
 */

public class CreateCalendarsAclWatchByCalendarIdOperation extends BaseRestOperation {

  /**
   * Compiled once and shared by all calls; it matches the literal {calendarId} text, with only the
   * opening brace escaped because a lone closing brace is literal in Java regex.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  /**
   * Applied to every request built here so that all the query parameters below are serialised the
   * same way.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Failures map to RequestErrorTypeProvider's error types. The output resolver types the JSON
   * response and the input resolver types channelRequestContent. Every query input except
   * calendarId is marked optional.
   */
  @Throws({RequestErrorTypeProvider.class})
  @MediaType(value = "application/json")
  @OutputResolver(output = CreateCalendarsAclWatchByCalendarIdOutputMetadataResolver.class)
  @DisplayName("Acl watch")
  @Summary("Watch for changes to ACL resources.")
  public void createCalendarsAclWatchByCalendarId(
            @Config RestConfiguration config,
            @Connection RestConnection connection,
            @DisplayName(value = "Calendar Id")
            @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.")
            String calendarId, @Optional
            @DisplayName("Max Results")
            @Summary("Maximum number of entries returned on one result page. By default the value is 100 entries.")
            Integer maxResults, @Optional
            @DisplayName("Pretty Print")
            @Summary("Returns response with indentations and line breaks.")
            boolean prettyPrint, @Optional
            @DisplayName("Page Token")
            @Summary("Token specifying which result page to return. Optional.")
            String pageToken, @Optional
            @DisplayName("Quota User")
            @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.")
            String quotaUser, @Optional
            @DisplayName("Show Deleted")
            @Summary("Whether to include deleted ACLs in the result. Deleted ACLs are represented by role equal to \"none\".")
            boolean showDeleted, @Optional
            @DisplayName("fields")
            @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.")
            String fields, @Optional
            @DisplayName("Sync Token")
            @Summary("Token obtained from the nextSyncToken field returned on the last page of results from the previous list request.")
            String syncToken,
            @TypeResolver(CreateCalendarsAclWatchByCalendarIdInputMetadataResolver.class)
            @Content(primary = true) TypedValue<InputStream> channelRequestContent,
            @ParameterGroup(name="Request Parameters") EntityRequestParameters parameters,
            @ParameterGroup(name="Connector Overrides") ConfigurationOverrides overrides,
            StreamingHelper streamingHelper,
            CompletionCallback<InputStream, HttpResponseAttributes> callback
    ) {
        // Path template containing one placeholder that is filled in below before the builder is
        // created.
        String requestPath = "/calendars/{calendarId}/acl/watch";
        // Every placeholder occurrence is replaced with the encodePathSegment result. For id
        // primary, if encoding leaves it unchanged, the path becomes /calendars/primary/acl/watch.
        requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));

        // maxResults is an Integer, so it is null-checked first: String.valueOf on a null Integer
        // would produce the text null, while the check passes a real null instead, and a value of
        // 50 becomes 50. prettyPrint and showDeleted are primitive booleans, so they are always
        // sent as true or false. pageToken, quotaUser, fields and syncToken go through unchanged.
        // The channel body is attached last with the streaming type from the overrides.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.POST, parameters)
            .setQueryParamFormat(QUERY_PARAM_FORMAT)
            .addHeader("content-type", "application/json")
            .addHeader("accept", "application/json")
                 .addQueryParam("maxResults", maxResults != null ? String.valueOf(maxResults) : null)
                .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
                .addQueryParam("pageToken", pageToken)
                .addQueryParam("quotaUser", quotaUser)
                .addQueryParam("showDeleted", String.valueOf(showDeleted))
                .addQueryParam("fields", fields)
                .addQueryParam("syncToken", syncToken)
        .setBody(channelRequestContent, overrides.getStreamingType());

        // Runs the request with the overrides' response timeout; the JSON response and its HTTP
        // attributes reach the caller only through callback.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
    }

}
