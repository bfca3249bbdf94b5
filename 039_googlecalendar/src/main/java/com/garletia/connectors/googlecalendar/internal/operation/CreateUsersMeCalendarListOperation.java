package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateUsersMeCalendarListInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateUsersMeCalendarListOutputMetadataResolver;

import java.io.InputStream;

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
 * Inserts an existing calendar into the user's calendar list.
 */
public class CreateUsersMeCalendarListOperation extends BaseRestOperation {

  /**
   * Static and shared by every call of this operation. It is handed to setQueryParamFormat so each
   * request uses the same multimap query format.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Inserts an existing calendar into the user's calendar list.
   * 
   * @param config the configuration
   * @param connection the connection
   * @param fields Selector specifying which fields to include in a partial response. If empty, all fields will be returned.
   * @param prettyPrint Returns response with indentations and line breaks.
   * @param quotaUser An opaque string that represents a user for quota purposes. Must not exceed 40 characters.
   * @param colorRgbFormat Whether to use the foregroundColor and backgroundColor fields to write the calendar colors (RGB).
   * @param calendarListEntryRequestContent Calendar List Entry Request Content
   * @param parameters Object representing a subset of the possible request parameters defined by the current entity.
   * @param overrides Object representing overrides for a series of connector level configurations.
   * @param streamingHelper Streaming helper to resolve the parameters.
   * @param callback Callback to send the execution result.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Calendar List insert")
  @Summary("Inserts an existing calendar into the user''s calendar list.")
  @MediaType("application/json")
  @OutputResolver(output = CreateUsersMeCalendarListOutputMetadataResolver.class)
  public void createUsersMeCalendarList(@Config RestConfiguration config, @Connection RestConnection connection,
                                        @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
                                        @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
                                        @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
                                        @Optional @DisplayName("Color Rgb Format") @Summary("Whether to use the foregroundColor and backgroundColor fields to write the calendar colors (RGB).") boolean colorRgbFormat,
                                        @Content(primary = true) @TypeResolver(CreateUsersMeCalendarListInputMetadataResolver.class) TypedValue<InputStream> calendarListEntryRequestContent,
                                        @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                                        @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                        StreamingHelper streamingHelper,
                                        CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // The path is fixed and has no placeholders, so no pattern substitution is needed here, unlike
    // the delete operations. The builder combines it with the connection's base URI.
    final String requestPath = "/users/me/calendarList";
    // The body is the caller's JSON stream, so both content-type and accept are set to
    // application/json. prettyPrint and colorRgbFormat are primitive booleans and can never be
    // null, so each is always sent as "true" or "false". An unset flag therefore still goes out,
    // as "false". fields and quotaUser are passed as given and may be null. setBody comes last and
    // takes its streaming type from the overrides.
    final RestRequestBuilder requestBuilder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.POST, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT).addHeader("content-type", "application/json")
        .addHeader("accept", "application/json")
        .addQueryParam("fields", fields).addQueryParam("prettyPrint", String.valueOf(prettyPrint))
        .addQueryParam("quotaUser", quotaUser).addQueryParam("colorRgbFormat", String.valueOf(colorRgbFormat))
        .setBody(calendarListEntryRequestContent, overrides.getStreamingType());

    // The method itself returns nothing; the result is delivered only through the callback. The
    // response timeout comes from this operation's overrides, not from the configuration alone.
    doRequest(config, connection, requestBuilder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

}
