package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.internal.metadata.GetUsersMeCalendarListByCalendarIdOutputMetadataResolver;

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

/**
 * Mule operation that reads one entry of the authenticated user's calendar list with a GET on
 * /users/me/calendarList/{calendarId}. The result reaches the flow through the completion
 * callback, so the method itself returns nothing.
 */
public class GetUsersMeCalendarListByCalendarIdOperation extends BaseRestOperation {

  /**
   * Matches the literal text "{calendarId}". The opening brace is escaped so the regex engine
   * reads it as text and not as the start of a repetition count.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");

  /**
   * Query parameter format applied to every request this class builds.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Returns a calendar from the user''s calendar list.
   * 
   * @param config The configuration used for the current operation
   * @param connection The connection used for the current operation
   * @param calendarId Calendar identifier. To retrieve calendar IDs call the calendarList.list method. (required)
   * @param quotaUser An opaque string that represents a user for quota purposes. Must not exceed 40 characters. (optional)
   * @param fields Selector specifying which fields to include in a partial response. If empty, all fields will be returned.
   * (optional)
   * @param prettyPrint Returns response with indentations and line breaks. (optional)
   * @param parameters The parameter group used to include non-entity request parameters
   * @param overrides The parameter group used to allow overriding some connector configuration parameters
   * @param streamingHelper The object used to handle streamed content
   * @param callback The completion callback fired when the operation is completed
   */
  @Throws({ RequestErrorTypeProvider.class })
  @DisplayName("Calendar List get")
  @Summary("Returns a calendar from the user''s calendar list.")
  @MediaType("application/json")
  @OutputResolver(output = GetUsersMeCalendarListByCalendarIdOutputMetadataResolver.class)
  public void getUsersMeCalendarListByCalendarId(@Config RestConfiguration config, @Connection RestConnection connection,
      @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
      @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
      @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
      @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
      @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
      @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides, StreamingHelper streamingHelper,
      CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    String requestPath = "/users/me/calendarList/{calendarId}";
    // Puts the caller's calendarId in place of the placeholder. For example, "primary" gives
    // "/users/me/calendarList/primary". The placeholder is always present, so a null calendarId
    // makes the encoding throw a NullPointerException. The id is percent-encoded as one path
    // segment, so a '#', '/', '$' or '\' in it is sent encoded.
    requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));
    // prettyPrint is a primitive boolean and can't be null, so it is always sent, as "true" or
    // "false". quotaUser and fields are optional and reach addQueryParam as null when not set.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET,
                                                        parameters).setQueryParamFormat(QUERY_PARAM_FORMAT)
                                                            .addHeader("accept", "application/json").addQueryParam("quotaUser",
                                                                                                                   quotaUser)
                                                            .addQueryParam("fields", fields)
                                                            .addQueryParam("prettyPrint", String.valueOf(prettyPrint));
    // The response timeout comes from the Connector Overrides group. The response, or a failure of
    // the kinds listed by RequestErrorTypeProvider, is delivered through the callback.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
