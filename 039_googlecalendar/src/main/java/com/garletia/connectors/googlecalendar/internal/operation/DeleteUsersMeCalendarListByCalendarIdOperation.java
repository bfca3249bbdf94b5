/*
 * Removes a calendar from the user's own calendar list by sending an HTTP DELETE. The one
 * identifier is substituted into a fixed path under /users/me, and quotaUser is attached as a
 * query parameter. The request is then passed to the inherited doVoidRequest, and the result is
 * delivered through the completion callback. The placeholder pattern and the query format are
 * static and shared by all calls.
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

public class DeleteUsersMeCalendarListByCalendarIdOperation extends BaseRestOperation {

  /**
   * The brace is escaped so the regex matches the literal text {calendarId} instead of treating {
   * as a quantifier.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * calendarId is required and quotaUser is optional. No value is returned directly; success or a
   * declared request error is signalled through the callback.
   */
  @Throws({RequestErrorTypeProvider.class})
  @DisplayName("Calendar List delete")
  @Summary("Removes a calendar from the user''s calendar list.")
  @MediaType(value = "text/plain")
  public void deleteUsersMeCalendarListByCalendarId(@Config RestConfiguration config,
                                                    @Connection RestConnection connection,
                                                    @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
                                                    @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
                                                    @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
                                                    @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                                    StreamingHelper streamingHelper,
                                                    CompletionCallback<String, HttpResponseAttributes> callback) {
    // "me" is fixed text in the template and is never substituted. Only {calendarId} is replaced,
    // for example yielding /users/me/calendarList/X where X is the encoded identifier.
    String requestPath = "/users/me/calendarList/{calendarId}";
    // The template contains the placeholder once, so replaceAll makes exactly one substitution,
    // using the value returned by encodePathSegment.
    requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));

    // No accept header is added here, unlike the GET operations, and quotaUser is forwarded as
    // received, including null.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.DELETE, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addQueryParam("quotaUser", quotaUser);

    // The timeout is read from the overrides group on each call, so different invocations can use
    // different timeouts.
    doVoidRequest(connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);


  }
}
