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
 * Deletes a secondary calendar. Use calendars.clear for clearing all events on primary calendars.
 */
public class DeleteCalendarsByCalendarIdOperation extends BaseRestOperation {

  /**
   * The brace is escaped because "{" starts a repetition count in a regular expression. The
   * pattern is compiled once and reused on every call.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Deletes a secondary calendar. Use calendars.clear for clearing all events on primary calendars.
   * 
   * @param config The configuration.
   * @param connection The connection.
   * @param calendarId Calendar identifier. To retrieve calendar IDs call the calendarList.list method.
   * @param quotaUser An opaque string that represents a user for quota purposes. Must not exceed 40 characters.
   * @param parameters Object representing a subset of the possible request parameters defined by the current entity.
   * @param overrides Object representing overrides for a series of connector level configurations.
   * @param streamingHelper Streaming helper to resolve the parameters.
   * @param callback Callback to send the execution result.
   */

  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Calendars delete")
  @Summary("Deletes a secondary calendar. Use calendars.clear for clearing all events on primary calendars.")
  @MediaType("text/plain")
  public void deleteCalendarsByCalendarId(@Config RestConfiguration config, @Connection RestConnection connection,
                                          @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
                                          @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
                                          @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
                                          @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                          StreamingHelper streamingHelper,
                                          CompletionCallback<String, HttpResponseAttributes> callback) {

    String requestPath = "/calendars/{calendarId}";
    // calendarId has no @Optional, so it is required, and replaceAll would throw
    // NullPointerException on null. The placeholder is replaced before the builder sees the path;
    // "/calendars/{calendarId}" with calendarId "abc" becomes "/calendars/abc".
    requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));
    // DELETE sends no body here, so there is no setBody and no content-type or accept header.
    // quotaUser is the only query parameter and may be null.
    final RestRequestBuilder requestBuilder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.DELETE, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT).addQueryParam("quotaUser", quotaUser);

    // This uses doVoidRequest, which takes no configuration argument. Its callback is typed
    // String, in line with the text/plain media type declared on the operation.
    doVoidRequest(connection, requestBuilder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

}
