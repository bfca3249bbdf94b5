package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.EntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.api.metadata.MinAccessRoleEnum;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateUsersMeCalendarListWatchInputMetadataResolver;
import com.garletia.connectors.googlecalendar.internal.metadata.CreateUsersMeCalendarListWatchOutputMetadataResolver;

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
 * Watch for changes to CalendarList resources.
 */
public class CreateUsersMeCalendarListWatchOperation extends BaseRestOperation {

  /**
   * Static and shared by every call of this operation, so every request uses the same multimap
   * query format.
   */
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Watch for changes to CalendarList resources.
   * 
   * @param config the configuration
   * @param connection the connection
   * @param maxResults Maximum number of entries returned on one result page. By default the value is 100 entries.
   * @param prettyPrint Returns response with indentations and line breaks.
   * @param pageToken Token specifying which result page to return. Optional.
   * @param quotaUser An opaque string that represents a user for quota purposes. Must not exceed 40 characters.
   * @param showDeleted Whether to include deleted calendar list entries in the result. Optional. The default is False.
   * @param fields Selector specifying which fields to include in a partial response. If empty, all fields will be returned.
   * @param minAccessRole The minimum access role for the user in the returned entries. Optional. The default is no restriction.
   * @param syncToken Token obtained from the nextSyncToken field returned on the last page of results from the previous list
   *        request.
   * @param showHidden Whether to show hidden entries. Optional. The default is False.
   * @param channelRequestContent Channel Request Content
   * @param parameters Object representing a subset of the possible request parameters defined by the current entity.
   * @param overrides Object representing overrides for a series of connector level configurations.
   * @param streamingHelper Streaming helper to resolve the parameters.
   * @param callback Callback to send the execution result.
   */
  @Throws(RequestErrorTypeProvider.class)
  @DisplayName("Calendar List watch")
  @Summary("Watch for changes to CalendarList resources.")
  @MediaType("application/json")
  @OutputResolver(output = CreateUsersMeCalendarListWatchOutputMetadataResolver.class)
  public void createUsersMeCalendarListWatch(@Config RestConfiguration config, @Connection RestConnection connection, @Optional @DisplayName("Max Results") @Summary("Maximum number of entries returned on one result page. By default the value is 100 entries.") Integer maxResults, @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint, @Optional @DisplayName("Page Token") @Summary("Token specifying which result page to return. Optional.") String pageToken, @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser, @Optional @DisplayName("Show Deleted") @Summary("Whether to include deleted calendar list entries in the result. Optional. The default is False.") boolean showDeleted, @Optional @DisplayName("fields") @Summary("Selector specifying which fields to include in a partial response. If empty, all fields will be returned.") String fields, @Optional @DisplayName("Min Access Role") @Summary("The minimum access role for the user in the returned entries. Optional. The default is no restriction.") MinAccessRoleEnum minAccessRole, @Optional @DisplayName("Sync Token") @Summary("Token obtained from the nextSyncToken field returned on the last page of results from the previous list request.") String syncToken, @Optional @DisplayName("Show Hidden") @Summary("Whether to show hidden entries. Optional. The default is False.") boolean showHidden, @Content(primary = true) @TypeResolver(CreateUsersMeCalendarListWatchInputMetadataResolver.class) TypedValue<InputStream> channelRequestContent, @ParameterGroup(name = "Request Parameters") EntityRequestParameters parameters, @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides, StreamingHelper streamingHelper, CompletionCallback<InputStream, HttpResponseAttributes> callback) {

    // The path is fixed with no placeholders, so no pattern substitution is done before it is
    // combined with the base URI.
    final String requestPath = "/users/me/calendarList/watch";
    // maxResults is a boxed Integer. Without the null check, String.valueOf would pick its Object
    // overload and turn a missing value into the literal text "null". The guard passes a real null
    // instead, while a value of 250 becomes "250". The minAccessRole guard stops getValue() from
    // throwing NullPointerException when no role is chosen. When a role is set, its getValue()
    // text is sent rather than the Java constant name. prettyPrint, showDeleted and showHidden are
    // primitive booleans, so they are always sent, with "false" when left unset. pageToken,
    // syncToken, quotaUser and fields go in as given and may be null.
    final RestRequestBuilder requestBuilder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.POST, parameters)
        .setQueryParamFormat(QUERY_PARAM_FORMAT)
        .addHeader("content-type", "application/json")
        .addHeader("accept", "application/json")
        .addQueryParam("maxResults", maxResults != null ? String.valueOf(maxResults) : null)
        .addQueryParam("prettyPrint", String.valueOf(prettyPrint)).addQueryParam("pageToken", pageToken)
        .addQueryParam("quotaUser", quotaUser).addQueryParam("showDeleted", String.valueOf(showDeleted))
        .addQueryParam("fields", fields)
        .addQueryParam("minAccessRole", minAccessRole != null ? minAccessRole.getValue() : null)
        .addQueryParam("syncToken", syncToken).addQueryParam("showHidden", String.valueOf(showHidden))
        .setBody(channelRequestContent, overrides.getStreamingType());

    // The method returns nothing; the response reaches the flow only through the callback. The
    // timeout is taken from this operation's overrides.
    doRequest(config, connection, requestBuilder, overrides.getResponseTimeoutAsMillis(), streamingHelper, callback);
  }

}
