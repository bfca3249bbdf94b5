/*
 * Sends a PATCH request to /users/me/calendarList/{calendarId}, updating a calendar-list entry
 * from the JSON body in the flow's primary content. The operation method puts the encoded id into
 * the fixed path, then builds a RestRequestBuilder with JSON headers, four query parameters and
 * the streamed body. The builder is then given to the inherited doRequest. Nothing is returned
 * directly; the response and HTTP attributes arrive through the CompletionCallback.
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
import com.garletia.connectors.googlecalendar.internal.metadata.PatchUsersMeCalendarListByCalendarIdInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.PatchUsersMeCalendarListByCalendarIdOutputMetadataResolver;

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
 * Class representing Patch /users/me/calendarList/{calendarId} operation
 *
 */

public class PatchUsersMeCalendarListByCalendarIdOperation extends BaseRestOperation {
  /**
   * Static, precompiled pattern for the literal "{calendarId}" placeholder, shared across all
   * calls.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  /**
   * Query-string format used for every request of this operation.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * The annotations register the operation with the runtime: errors it may raise, display name,
   * summary, JSON output media type and output metadata resolver. quotaUser and fields are Strings
   * and may be null when left unset. prettyPrint and colorRgbFormat are primitive booleans and
   * always carry a value.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Calendar List patch")
  @Summary("Updates an existing calendar on the user''s calendar list. This method supports patch semantics.")
  @MediaType(value = "application/json")
  @OutputResolver(output = PatchUsersMeCalendarListByCalendarIdOutputMetadataResolver.class)
  public void patchUsersMeCalendarListByCalendarId(
      @Config RestConfiguration config,
      @Connection RestConnection connection,
      @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
      @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
      @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
      @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
      @Optional @DisplayName("Color Rgb Format") @Summary("Whether to use the foregroundColor and backgroundColor fields to write the calendar colors (RGB).") boolean colorRgbFormat,
      @Content(
          primary = true) @TypeResolver(PatchUsersMeCalendarListByCalendarIdInputMetadataResolver.class) TypedValue<InputStream> calendarListEntryRequestContent,
      @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
      @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
      StreamingHelper streamingHelper,
      CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // The "me" segment is literal text in the template; only the calendarId placeholder is
    // replaced.
    String path = "/users/me/calendarList/{calendarId}";
    // The id is percent-encoded as one path segment. For example, "primary" gives "/users/me/calendarList/primary".
    path = CALENDAR_ID_PATTERN.matcher(path).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));

    // quotaUser and fields are passed on as given. The two booleans go through String.valueOf, so
    // each is always supplied as "true" or "false". For example, colorRgbFormat set to true adds
    // the value "true" under colorRgbFormat. Both headers are fixed to JSON. The body is attached
    // last, streamed according to the override's streaming type.
    RestRequestBuilder requestBuilder = new RestRequestBuilder(connection.getBaseUri(),
                                                               path, HttpConstants.Method.PATCH, parameters)
                                                                   .setQueryParamFormat(QUERY_PARAM_FORMAT)
                                                                   .addHeader("content-type", "application/json")
                                                                   .addHeader("accept", "application/json")
                                                                   .addQueryParam("quotaUser", quotaUser)
                                                                   .addQueryParam("fields", fields)
                                                                   .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
                                                                   .addQueryParam("colorRgbFormat",
                                                                                  String.valueOf(colorRgbFormat))
                                                                   .setBody(calendarListEntryRequestContent,
                                                                            overrides.getStreamingType());

    // Hands off to the inherited doRequest with the override's response timeout in milliseconds.
    // Completion, success or error, goes through the supplied callback.
    doRequest(config, connection, requestBuilder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
