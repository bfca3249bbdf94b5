package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateUsersMeSettingsWatchInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateUsersMeSettingsWatchOutputMetadataResolver;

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
 * Watch for changes to Settings resources.
 */
public class CreateUsersMeSettingsWatchOperation extends BaseRestOperation {

  /**
   * Static and shared by every call of this operation, so every request uses the same multimap
   * query format.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Watch for changes to Settings resources.
   * 
   * @param config the configuration
   * @param connection the connection
   * @param maxResults Maximum number of entries returned on one result page. By default the value is 100 entries.
   * @param prettyPrint Returns response with indentations and line breaks.
   * @param pageToken Token specifying which result page to return. Optional.
   * @param quotaUser An opaque string that represents a user for quota purposes. Must not exceed 40 characters.
   * @param fields Selector specifying which fields to include in a partial response. If empty, all fields will be returned.
   * @param syncToken Token obtained from the nextSyncToken field returned on the last page of results from the previous list
   *        request.
   * @param channelRequestContent Channel Request Content
   * @param parameters Object representing a subset of the possible request parameters defined by the current entity.
   * @param overrides Object representing overrides for a series of connector level configurations.
   * @param streamingHelper Streaming helper to resolve the parameters.
   * @param callback Callback to send the execution result.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Settings watch")
  @Summary("Watch for changes to Settings resources.")
  @MediaType("application/json")
  @OutputResolver(output = CreateUsersMeSettingsWatchOutputMetadataResolver.class)
  public void createUsersMeSettingsWatch(@Config RestConfiguration config, @Connection RestConnection connection,
                                         @Optional @DisplayName("Max Results") @Summary("Maximum number of entries returned on one result page. By default the value is 100 entries.") Integer maxResults,
                                         @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
                                         @Optional @DisplayName("Page Token") @Summary("Token specifying which result page to return. Optional.") String pageToken,
                                         @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
                                         @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields,
                                         @Optional @DisplayName("Sync Token") @Summary("Token obtained from the nextSyncToken field returned on the last page of results from the previous list request.") String syncToken,
                                         @Content(primary = true) @TypeResolver(CreateUsersMeSettingsWatchInputMetadataResolver.class) TypedValue<InputStream> channelRequestContent,
                                         @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters,
                                         @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                         StreamingHelper streamingHelper,
                                         CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // The path is fixed with no placeholders, so it goes to the builder unchanged.
    final String requestPath = "/users/me/settings/watch";
    // The body is the caller's JSON channel stream, so content-type and accept are both
    // application/json. maxResults is a boxed Integer and is null-checked first. Otherwise
    // String.valueOf would take its Object overload and send the text "null" for a missing value;
    // with the check, 100 becomes "100" and an unset value stays null. prettyPrint is a primitive
    // boolean and is always sent, as "false" when unset. The string parameters go in as given and
    // may be null. setBody is the last step and uses the streaming type from the overrides.
    final RestRequestBuilder requestBuilder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.POST, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT).addHeader("content-type", "application/json")
        .addHeader("accept", "application/json")
        .addQueryParam("maxResults", maxResults != null ? String.valueOf(maxResults) : null)
        .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
        .addQueryParam("pageToken", pageToken).addQueryParam("quotaUser", quotaUser).addQueryParam("fields", fields)
        .addQueryParam("syncToken", syncToken).setBody(channelRequestContent, overrides.getStreamingType());

    // The method returns nothing; the result is delivered only through the callback, with the
    // response timeout taken from the overrides.
    doRequest(config, connection, requestBuilder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

}
