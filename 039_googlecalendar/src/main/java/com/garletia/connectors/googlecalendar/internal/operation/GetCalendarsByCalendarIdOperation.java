/*
 * Reads the metadata of one calendar as JSON. The identifier is substituted into a one-segment
 * path, and a GET request is built with an accept header and the quotaUser, fields and prettyPrint
 * query parameters. The request is passed with config to the inherited doRequest, which delivers
 * the body and response attributes through the callback. The static pattern and query format are
 * shared by all invocations.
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
import com.garletia.connectors.googlecalendar.internal.metadata.GetCalendarsByCalendarIdOutputMetadataResolver;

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

public class GetCalendarsByCalendarIdOperation extends BaseRestOperation {

  /**
   * The escaped brace keeps the regex engine from reading { as a repetition count, so the pattern
   * matches the literal placeholder text.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * calendarId is required; the other user parameters are optional. The result is not returned; it
   * arrives at the flow through the callback as an InputStream with HTTP response attributes.
   */
  @Throws({RequestErrorTypeProvider.class})
  @DisplayName("Calendars get")
  @Summary("Returns metadata for a calendar.")
  @MediaType(value = "application/json")
  @OutputResolver(output = GetCalendarsByCalendarIdOutputMetadataResolver.class)
  public void getCalendarsByCalendarId(@Config RestConfiguration config,
                                       @Connection RestConnection connection,
                                       @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
                                       @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
                                       @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. "
                                                                                + "If empty, all fields will be returned.") String fields,
                                       @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
                                       @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
                                       @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                       StreamingHelper streamingHelper,
                                       CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    // The template holds one placeholder. After substitution it reads /calendars/X, where X is the
    // encodePathSegment result for calendarId.
    String requestPath = "/calendars/{calendarId}";
    // Encoding happens before substitution, so the path receives the encoded identifier rather
    // than the value exactly as the user entered it.
    requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));

    // The accept header asks for JSON, in line with the declared media type. quotaUser and fields
    // are passed as received, possibly null, and prettyPrint always becomes "true" or "false".
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("accept", "application/json")
        .addQueryParam("quotaUser", quotaUser)
        .addQueryParam("fields", fields)
        .addQueryParam("prettyPrint", String.valueOf(prettyPrint));

    // config is passed to doRequest here, and the response timeout is taken from the per-call
    // overrides group rather than from config.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);


  }
}
