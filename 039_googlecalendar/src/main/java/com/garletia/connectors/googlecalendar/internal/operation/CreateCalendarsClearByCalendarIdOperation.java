/*
 * Exposes a connector operation that sends a POST with no body to /calendars/{calendarId}/clear;
 * its summary says this deletes every event of a primary calendar. The encoded calendar id fills
 * the path template, and quotaUser is the only query parameter. The request goes through the
 * inherited doVoidRequest, and the result reaches the caller through a CompletionCallback typed
 * with String content.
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

import java.util.regex.Pattern;

import org.mule.runtime.extension.api.annotation.error.Throws;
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
 * CreateCalendarsClear
 */

public class CreateCalendarsClearByCalendarIdOperation extends BaseRestOperation {

  /**
   * Compiled once and reused; it matches the literal {calendarId} placeholder in the path
   * template.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  /**
   * Handed to setQueryParamFormat so that quotaUser is serialised in this format.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Unlike the operations that send a body, this one takes NonEntityRequestParameters and no
   * content parameter, and it declares no output resolver.
   */
  @Throws({RequestErrorTypeProvider.class})
  @MediaType(value = "application/json")
  @DisplayName("Calendars clear")
  @Summary("Clears a primary calendar. This operation deletes all events associated with the primary calendar of an account.")
  public void createCalendarsClearByCalendarId(
            @Config RestConfiguration config,
            @Connection RestConnection connection,
            @DisplayName(value = "Calendar Id")
            @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.")
            String calendarId, @Optional
            @DisplayName("Quota User")
            @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.")
            String quotaUser,
            @ParameterGroup(name="Request Parameters") NonEntityRequestParameters parameters,
            @ParameterGroup(name="Connector Overrides") ConfigurationOverrides overrides,
            StreamingHelper streamingHelper,
            CompletionCallback<String, HttpResponseAttributes> callback
    ) {
        String requestPath = "/calendars/{calendarId}/clear";
        // Replaces the placeholder with the encodePathSegment result. For id primary, if encoding
        // leaves it unchanged, the path becomes /calendars/primary/clear.
        requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));

        // No headers and no setBody call, so the request carries no payload. quotaUser is passed
        // as given and may be null.
        RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.POST, parameters)
            .setQueryParamFormat(QUERY_PARAM_FORMAT)
                 .addQueryParam("quotaUser", quotaUser);

        // doVoidRequest, unlike doRequest, receives no configuration argument; the timeout still
        // comes from the overrides group, and the outcome is delivered through callback.
        doVoidRequest(connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
    }

}
