package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.internal.metadata.PatchCalendarsAclByCalendarIdRuleIdInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.PatchCalendarsAclByCalendarIdRuleIdOutputMetadataResolver;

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
 * Mule operation that sends a PATCH to /calendars/{calendarId}/acl/{ruleId} with a JSON body
 * describing the ACL rule. Because it carries a body, it takes EntityRequestParameters rather than
 * the non-entity group used by the GET operations.
 */
public class PatchCalendarsAclByCalendarIdRuleIdOperation extends BaseRestOperation {

  /**
   * Matches the literal text "{calendarId}". The opening brace is escaped so it is not read as a
   * repetition count.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");

  /**
   * Matches the literal text "{ruleId}", escaped the same way.
   */
  private static final Pattern RULE_ID_PATTERN = Pattern.compile("\\{ruleId}");

  /**
   * Query parameter format applied to every request this class builds.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Updates an access control rule. This method supports patch semantics.
   * 
   * @param config The configuration used for the current operation
   * @param connection The connection used for the current operation
   * @param calendarId Calendar identifier. To retrieve calendar IDs call the calendarList.list method. (required)
   * @param ruleId ACL rule identifier. (required)
   * @param quotaUser An opaque string that represents a user for quota purposes. Must not exceed 40 characters. (optional)
   * @param fields Selector specifying which fields to include in a partial response. If empty, all fields will be returned.
   * (optional)
   * @param prettyPrint Returns response with indentations and line breaks. (optional)
   * @param sendNotifications Whether to send notifications about the calendar sharing change. Note that there are no
   * notifications on access removal. (optional)
   * @param aclRuleRequestContent Required
   * @param parameters The parameter group used to include entity request parameters
   * @param overrides The parameter group used to allow overriding some connector configuration parameters
   * @param streamingHelper The object used to handle streamed content
   * @param callback The completion callback fired when the operation is completed
   */
  @Throws({ RequestErrorTypeProvider.class })
  @DisplayName("Acl patch")
  @Summary("Updates an access control rule. This method supports patch semantics.")
  @MediaType("application/json")
  @OutputResolver(output = PatchCalendarsAclByCalendarIdRuleIdOutputMetadataResolver.class)
  public void patchCalendarsAclByCalendarIdRuleId(@Config RestConfiguration config, @Connection RestConnection connection,
      @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
      @DisplayName("Rule Id") @Summary("ACL rule identifier.") String ruleId,
      @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
      @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
      @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
      @Optional @DisplayName("Send Notifications") @Summary("Whether to send notifications about the calendar sharing change. Note that there are no notifications on access removal.") boolean sendNotifications,
      @Content(primary = true) @TypeResolver(PatchCalendarsAclByCalendarIdRuleIdInputMetadataResolver.class) TypedValue<InputStream> aclRuleRequestContent,
      @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
      @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides, StreamingHelper streamingHelper,
      CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    String requestPath = "/calendars/{calendarId}/acl/{ruleId}";
    // Each id is percent-encoded as one path segment, so a '#', '/', '$' or '\' in it is sent
    // encoded. For example, "primary" and "default" give "/calendars/primary/acl/default". A null
    // for either id makes the encoding throw a NullPointerException.
    requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));
    requestPath = RULE_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(ruleId));
    // Both booleans are always sent as "true" or "false", so an unset sendNotifications goes out
    // as "false" rather than being left off. quotaUser and fields may be null. The body is the
    // caller's content stream, handled with the streaming type chosen in Connector Overrides.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.PATCH,
                                                        parameters).setQueryParamFormat(QUERY_PARAM_FORMAT)
                                                            .addHeader("content-type", "application/json")
                                                            .addHeader("accept", "application/json").addQueryParam("quotaUser",
                                                                                                                   quotaUser)
                                                            .addQueryParam("fields", fields)
                                                            .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
                                                            .addQueryParam("sendNotifications", String.valueOf(sendNotifications))
                                                            .setBody(aclRuleRequestContent, overrides.getStreamingType());
    // The timeout comes from Connector Overrides. The response, or a typed request error, is
    // delivered through the callback.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
