package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.paging.MarkerPagingProvider;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.api.metadata.MinAccessRoleEnum;
import com.garletia.connectors.googlecalendar.internal.metadata.GetUsersMeCalendarListPagingMetadataResolver;

import java.util.function.Function;

import javax.inject.Inject;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.annotation.metadata.OutputResolver;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.annotation.param.display.DisplayName;
import org.mule.runtime.extension.api.annotation.param.display.Summary;
import org.mule.runtime.extension.api.runtime.streaming.PagingProvider;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Lists the calendars on the user's calendar list one page at a time. Unlike the single-entry
 * operations, this method takes no connection parameter. Each page request gets its connection
 * through the request factory below.
 */
public class GetUsersMeCalendarListOperation extends BaseRestOperation {

  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Injected by the runtime. It is used only by the paging provider to evaluate the marker and
   * items expressions.
   */
  @Inject
  private ExpressionLanguage expressionLanguage;

  /**
   * Returns the calendars on the user''s calendar list.
   *
   * @param config The configuration used for the current operation
   * @param prettyPrint Returns response with indentations and line breaks. (optional)
   * @param quotaUser An opaque string that represents a user for quota purposes. Must not exceed 40 characters. (optional)
   * @param showDeleted Whether to include deleted calendar list entries in the result. Optional. The default is False. (optional)
   * @param fields Selector specifying which fields from items to include in a partial response. If empty, all fields will be returned.
   * (optional)
   * @param minAccessRole The minimum access role for the user in the returned entries. Optional. The default is no restriction.
   * (optional)
   * @param showHidden Whether to show hidden entries. Optional. The default is False. (optional)
   * @param parameters The parameter group used to include non-entity request parameters
   * @param overrides The parameter group used to allow overriding some connector configuration parameters
   * @param streamingHelper The object used to handle streamed content
   */
  @Throws({ RequestErrorTypeProvider.class })
  @DisplayName("Calendar List list")
  @Summary("Returns the calendars on the user''s calendar list.")
  @OutputResolver(output = GetUsersMeCalendarListPagingMetadataResolver.class)
  public PagingProvider<RestConnection, TypedValue<String>> getUsersMeCalendarList(@Config RestConfiguration config,
      @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
      @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
      @Optional @DisplayName("Show Deleted") @Summary("Whether to include deleted calendar list entries in the result. Optional. The default is False.") boolean showDeleted,
      @Optional @DisplayName("fields") @Summary("Selector specifying which fields from items to include in a partial response. If empty, all fields will be returned.") String fields,
      @Optional @DisplayName("Min Access Role") @Summary("The minimum access role for the user in the returned entries. Optional. The default is no restriction.") MinAccessRoleEnum minAccessRole,
      @Optional @DisplayName("Show Hidden") @Summary("Whether to show hidden entries. Optional. The default is False.") boolean showHidden,
      @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
      @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides, StreamingHelper streamingHelper) {
    // The factory is called with a connection, so the base URI is read from that connection on
    // each call. All other values are captured from the method arguments when the operation runs,
    // and they stay the same for every page.
    Function<RestConnection, RestRequestBuilder> requestFactory = connection -> {
      String requestPath = "/users/me/calendarList";
      // The three booleans are always sent as "true" or "false". minAccessRole is checked for null
      // because an unset optional enum arrives as null, and calling getValue() on it would throw.
      // In that case null is passed on instead.
      RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET,
                                                          parameters).setQueryParamFormat(QUERY_PARAM_FORMAT)
                                                              .addHeader("accept", "application/json")
                                                              .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
                                                              .addQueryParam("quotaUser", quotaUser)
                                                              .addQueryParam("showDeleted", String.valueOf(showDeleted))
                                                              .addQueryParam("fields", fields)
                                                              .addQueryParam("minAccessRole",
                                                                             minAccessRole != null ? minAccessRole.getValue()
                                                                                 : null)
                                                              .addQueryParam("showHidden", String.valueOf(showHidden));
      return builder;
    };
    // These strings must match the Calendar API's list format. nextPageToken is read from each
    // JSON response, items holds that page's entries, and pageToken is the request parameter name.
    // This operation has no @MediaType annotation, so the media type comes from the configuration.
    // The timeout is read once, when the operation runs.
    return new MarkerPagingProvider("pageToken", "#[payload.nextPageToken]", requestFactory, expressionLanguage, streamingHelper,
                                    "#[payload.items]", resolveDefaultResponseMediaType(config),
                                    overrides.getResponseTimeoutAsMillis());
  }
}
