/*
 * Fetches a single access control rule of a calendar as JSON. The method fills the calendar and
 * rule identifiers into a fixed path and builds a GET request with an accept header and three
 * query parameters. It then passes the request to the inherited doRequest, together with config,
 * so the response body reaches the flow as an InputStream through the callback. The patterns and
 * the query format are static and shared by every call.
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
import com.garletia.connectors.googlecalendar.internal.metadata.GetCalendarsAclByCalendarIdRuleIdOutputMetadataResolver;

import java.io.InputStream;
import java.util.regex.Pattern;

import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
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

public class GetCalendarsAclByCalendarIdRuleIdOperation extends BaseRestOperation {

  /**
   * Both patterns escape the opening brace so each matches its literal placeholder. Each
   * placeholder appears once in the template, so each replacement happens once.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  private static final Pattern RULE_ID_PATTERN = Pattern.compile("\\{ruleId}");
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  @Throws({RequestErrorTypeProvider.class})
  @DisplayName("Acl get")
  @Summary("Returns an access control rule.")
  @MediaType(value = "application/json")
  @OutputResolver(output = GetCalendarsAclByCalendarIdRuleIdOutputMetadataResolver.class)
  public void getCalendarsAclByCalendarIdRuleId(@Config RestConfiguration config,
                                                @Connection RestConnection connection,
                                                @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
                                                @DisplayName("Rule Id") @Summary("ACL rule identifier.") String ruleId,
                                                @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
                                                @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. "
                                                                    + "If empty, all fields will be returned.") String fields,
                                                @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
                                                @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
                                                @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                                StreamingHelper streamingHelper,
                                                CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    // Trace: after both replacements the template becomes /calendars/X/acl/Y, where X and Y are
    // the encodePathSegment results for calendarId and ruleId.
    String requestPath = "/calendars/{calendarId}/acl/{ruleId}";
    // The calendar placeholder is replaced first, then the rule placeholder. Each uses the encoded
    // form of its identifier, not the raw input.
    requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));
    requestPath = RULE_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(ruleId));

    // The accept header requests JSON, which matches the declared media type. quotaUser and fields
    // are forwarded as received, null included, while prettyPrint is always converted to a string.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("accept", "application/json")
        .addQueryParam("quotaUser", quotaUser)
        .addQueryParam("fields", fields)
        .addQueryParam("prettyPrint", String.valueOf(prettyPrint));

    // Unlike doVoidRequest, this call also receives config, and its callback carries an
    // InputStream body together with the HTTP response attributes. The timeout comes from the
    // overrides group.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);


  }
}
