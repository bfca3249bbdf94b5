/*
 * Sends a PUT request to /calendars/{calendarId}/acl/{ruleId} with a JSON access-rule body from
 * the flow's primary content. The operation method fills in both ids with two precompiled
 * patterns, calendar id first, then rule id. It builds a request with fixed JSON headers, four
 * query parameters and the streamed body, and calls the inherited doRequest. The method is void;
 * the response and HTTP attributes are delivered through the CompletionCallback.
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
import com.garletia.connectors.googlecalendar.internal.metadata.UpdateCalendarsAclByCalendarIdRuleIdInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.UpdateCalendarsAclByCalendarIdRuleIdOutputMetadataResolver;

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
 * Class representing Update /calendars/{calendarId}/acl/{ruleId} operation
 *
 */

public class UpdateCalendarsAclByCalendarIdRuleIdOperation extends BaseRestOperation {
  /**
   * Precompiled, shared pattern for the literal "{calendarId}" placeholder.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  /**
   * Precompiled, shared pattern for the literal "{ruleId}" placeholder.
   */
  private static final Pattern RULE_ID_PATTERN = Pattern.compile("\\{ruleId}");
  /**
   * Query-string format set on every builder this class creates.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * The runtime reads these annotations for the error types, display name, summary, JSON output
   * media type and output metadata resolver. quotaUser and fields may be null. prettyPrint and
   * sendNotifications are primitive booleans, so they never are.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Acl update")
  @Summary("Updates an access control rule.")
  @MediaType(value = "application/json")
  @OutputResolver(output = UpdateCalendarsAclByCalendarIdRuleIdOutputMetadataResolver.class)
  public void updateCalendarsAclByCalendarIdRuleId(
      @Config RestConfiguration config,
      @Connection RestConnection connection,
      @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
      @DisplayName("Rule Id") @Summary("ACL rule identifier.") String ruleId,
      @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
      @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
      @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
      @Optional @DisplayName("Send Notifications") @Summary("Whether to send notifications about the calendar sharing change. Note that there are no notifications on access removal.") boolean sendNotifications,
      @Content(
          primary = true) @TypeResolver(UpdateCalendarsAclByCalendarIdRuleIdInputMetadataResolver.class) TypedValue<InputStream> aclRuleRequestContent,
      @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
      @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
      StreamingHelper streamingHelper,
      CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // Both placeholders must match the pattern text exactly; an unmatched placeholder would remain
    // in the URL unchanged.
    String path = "/calendars/{calendarId}/acl/{ruleId}";
    // The calendar id is encoded as one path segment. For example, "primary" yields
    // "/calendars/primary/acl/{ruleId}".
    path = CALENDAR_ID_PATTERN.matcher(path).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));
    // Applied to the already-substituted path. A ruleId of "user:a" is first run through
    // encodePathSegment, and its encoded form replaces "{ruleId}".
    path = RULE_ID_PATTERN.matcher(path).replaceAll(RestRequestBuilder.encodePathSegment(ruleId));

    // This operation uses PUT, whereas the other three operations in this package use PATCH.
    // quotaUser and fields go in as given. The two booleans are converted with String.valueOf, so
    // "true" or "false" is always supplied. The body is attached last with the override's
    // streaming type.
    RestRequestBuilder requestBuilder = new RestRequestBuilder(connection.getBaseUri(),
                                                               path, HttpConstants.Method.PUT, parameters)
                                                                   .setQueryParamFormat(QUERY_PARAM_FORMAT)
                                                                   .addHeader("content-type", "application/json")
                                                                   .addHeader("accept", "application/json")
                                                                   .addQueryParam("quotaUser", quotaUser)
                                                                   .addQueryParam("fields", fields)
                                                                   .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
                                                                   .addQueryParam("sendNotifications",
                                                                                  String.valueOf(sendNotifications))
                                                                   .setBody(aclRuleRequestContent, overrides.getStreamingType());

    // The inherited doRequest receives the builder, the override timeout in milliseconds, the
    // streaming helper and the callback, and finishes the operation through that callback.
    doRequest(config, connection, requestBuilder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
