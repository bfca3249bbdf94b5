package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.internal.metadata.GetUsersMeSettingsBySettingOutputMetadataResolver;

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
 * Mule operation that reads a single user setting with a GET on /users/me/settings/{setting}. The
 * result is handed to the completion callback rather than returned.
 */
public class GetUsersMeSettingsBySettingOperation extends BaseRestOperation {

  /**
   * Matches the literal text "{setting}". The opening brace is escaped so it is not read as a
   * repetition count.
   */
  private static final Pattern SETTING_PATTERN = Pattern.compile("\\{setting}");

  /**
   * Query parameter format applied to every request this class builds.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Returns a single user setting.
   * 
   * @param config The configuration used for the current operation
   * @param connection The connection used for the current operation
   * @param setting The id of the user setting. (required)
   * @param fields Selector specifying which fields to include in a partial response. If empty, all fields will be returned.
   * (optional)
   * @param prettyPrint Returns response with indentations and line breaks. (optional)
   * @param quotaUser An opaque string that represents a user for quota purposes. Must not exceed 40 characters. (optional)
   * @param parameters The parameter group used to include non-entity request parameters
   * @param overrides The parameter group used to allow overriding some connector configuration parameters
   * @param streamingHelper The object used to handle streamed content
   * @param callback The completion callback fired when the operation is completed
   */
  @Throws({ RequestErrorTypeProvider.class })
  @DisplayName("Settings get")
  @Summary("Returns a single user setting.")
  @MediaType("application/json")
  @OutputResolver(output = GetUsersMeSettingsBySettingOutputMetadataResolver.class)
  public void getUsersMeSettingsBySetting(@Config RestConfiguration config, @Connection RestConnection connection,
      @DisplayName("setting") @Summary("The id of the user setting.") String setting,
      @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
      @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
      @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
      @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
      @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides, StreamingHelper streamingHelper,
      CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    String requestPath = "/users/me/settings/{setting}";
    // Puts the setting id in place of the placeholder. For example, "timezone" gives
    // "/users/me/settings/timezone". A null setting makes the encoding throw a NullPointerException.
    // The setting id is percent-encoded as one path segment.
    requestPath = SETTING_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(setting));
    // prettyPrint is a primitive, so it is always sent as "true" or "false". fields and quotaUser
    // are optional and may be null here.
    RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET,
                                                        parameters).setQueryParamFormat(QUERY_PARAM_FORMAT)
                                                            .addHeader("accept", "application/json").addQueryParam("fields",
                                                                                                                   fields)
                                                            .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
                                                            .addQueryParam("quotaUser", quotaUser);
    // The timeout comes from Connector Overrides. Both the response and any typed request error go
    // to the callback.
    doRequest(config, connection, builder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }
}
