/*
 * Exposes a connector operation that sends a POST with a JSON body to /calendars/{calendarId}/acl,
 * creating an access rule on the given calendar. The single method puts the encoded calendar id
 * into the path template using a shared precompiled pattern. It then sets headers, query
 * parameters and the streamed body on one RestRequestBuilder and hands that builder to the
 * inherited doRequest. Nothing is returned; the response body arrives as an InputStream, with HTTP
 * attributes alongside, through the CompletionCallback.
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
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsAclByCalendarIdInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateCalendarsAclByCalendarIdOutputMetadataResolver;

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
 * CreateCalendarsAcl
 */

public class CreateCalendarsAclByCalendarIdOperation extends BaseRestOperation {

  /**
   * Compiled once per class and reused on every call. Only the opening brace is escaped because a
   * lone closing brace is already literal in Java regex, so this matches the plain text
   * {calendarId} in the path template.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  /**
   * Passed to setQueryParamFormat on every request this class builds, so all the query parameters
   * below use one serialisation format.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Request failures are reported through the error types of RequestErrorTypeProvider. The output
   * resolver types the JSON response, and the input resolver on aclRuleRequestContent types the
   * request body.
   */
  @Throws({RequestErrorTypeProvider.class})
  @MediaType(value = "application/json")
  @OutputResolver(output = CreateCalendarsAclByCalendarIdOutputMetadataResolver.class)
  @DisplayName("Acl insert")
  @Summary("Creates an access control rule.")
  public void createCalendarsAclByCalendarId(
            @Config RestConfiguration config,
            @Connection RestConnection connection,
            @DisplayName(value = "Calendar Id")
            @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.")
            String calendarId, @Optional
            @DisplayName("fields")
            @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.")
            String fields, @Optional
            @DisplayName("Pretty Print")
            @Summary("Returns response with indentations and line breaks.")
            boolean prettyPrint, @Optional
            @DisplayName("Quota User")
            @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.")
            String quotaUser, @Optional
            @DisplayName("Send Notifications")
            @Summary("Whether to send notifications about the calendar sharing change. Optional. The default is True.")
            boolean sendNotifications,
            @TypeResolver(CreateCalendarsAclByCalendarIdInputMetadataResolver.class)
            @Content(primary = true) TypedValue<InputStream> aclRuleRequestContent,
            @ParameterGroup(name="Request Parameters") EntityRequestParameters parameters,
            @ParameterGroup(name="Connector Overrides") ConfigurationOverrides overrides,
            StreamingHelper streamingHelper,
            CompletionCallback<InputStream, HttpResponseAttributes> callback
    ) {
        // Template with a single placeholder; the calendar id is substituted in rather than
        // concatenated, so it passes through path-segment encoding first.
        String requestPath = "/calendars/{calendarId}/acl";
        // replaceAll swaps every {calendarId} for the value returned by encodePathSegment. With id
        // primary, if encoding leaves it unchanged, the path becomes /calendars/primary/acl, and
        // the builder receives this already encoded path.
        requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));

        // Builds a POST against the connection's base URI. prettyPrint and sendNotifications are
        // primitive booleans, so String.valueOf always yields true or false and both are always
        // sent. fields and quotaUser are passed as given and may be null. The body stream is
        // attached last, with the streaming type chosen in the overrides group.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.POST, parameters)
            .setQueryParamFormat(QUERY_PARAM_FORMAT)
            .addHeader("content-type", "application/json")
            .addHeader("accept", "application/json")
                 .addQueryParam("fields", fields)
                .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
                .addQueryParam("quotaUser", quotaUser)
                .addQueryParam("sendNotifications", String.valueOf(sendNotifications))
        .setBody(aclRuleRequestContent, overrides.getStreamingType());

        // Sends the built request with the response timeout taken from the overrides group; the
        // outcome is delivered through callback rather than a return value, and streamingHelper is
        // handed on with it.
        doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
    }

}
