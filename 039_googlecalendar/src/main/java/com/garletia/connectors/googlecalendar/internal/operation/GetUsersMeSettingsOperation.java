package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.paging.MarkerPagingProvider;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.internal.metadata.GetUsersMeSettingsPagingMetadataResolver;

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
 * Lists all settings of the authenticated user, one page at a time. There is no connection
 * parameter, because each page request receives its connection through the request factory.
 */
public class GetUsersMeSettingsOperation extends BaseRestOperation {

  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Injected by the runtime. It is used only by the paging provider to evaluate the marker and
   * items expressions.
   */
  @Inject
  private ExpressionLanguage expressionLanguage;

  /**
   * Returns all user settings for the authenticated user.
   *
   * @param config The configuration used for the current operation
   * @param prettyPrint Returns response with indentations and line breaks. (optional)
   * @param quotaUser An opaque string that represents a user for quota purposes. Must not exceed 40 characters. (optional)
   * @param fields Selector specifying which fields from items to include in a partial response. If empty, all fields will be returned.
   * (optional)
   * @param parameters The parameter group used to include non-entity request parameters
   * @param overrides The parameter group used to allow overriding some connector configuration parameters
   * @param streamingHelper The object used to handle streamed content
   */
  @Throws({ RequestErrorTypeProvider.class })
  @DisplayName("Settings list")
  @Summary("Returns all user settings for the authenticated user.")
  @OutputResolver(output = GetUsersMeSettingsPagingMetadataResolver.class)
  public PagingProvider<RestConnection, TypedValue<String>> getUsersMeSettings(@Config RestConfiguration config,
      @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
      @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
      @Optional @DisplayName("fields") @Summary("Selector specifying which fields from items to include in a partial response. If empty, all fields will be returned.") String fields,
      @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
      @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides, StreamingHelper streamingHelper) {
    // Runs once per page with the connection supplied for that page, and the base URI is taken
    // from it. prettyPrint, quotaUser, fields and parameters are captured when the operation runs,
    // and they are identical on every page.
    Function<RestConnection, RestRequestBuilder> requestFactory = connection -> {
      String requestPath = "/users/me/settings";
      // prettyPrint is always sent, as "true" or "false". quotaUser and fields are optional and
      // may be null.
      RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET,
                                                          parameters).setQueryParamFormat(QUERY_PARAM_FORMAT)
                                                              .addHeader("accept", "application/json")
                                                              .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
                                                              .addQueryParam("quotaUser", quotaUser)
                                                              .addQueryParam("fields", fields);
      return builder;
    };
    // The expressions must match the Calendar API's list response. nextPageToken holds the marker,
    // items holds the page's entries, and pageToken is the request parameter name. With no
    // @MediaType annotation, the response media type comes from the configuration.
    return new MarkerPagingProvider("pageToken", "#[payload.nextPageToken]", requestFactory, expressionLanguage, streamingHelper,
                                    "#[payload.items]", resolveDefaultResponseMediaType(config),
                                    overrides.getResponseTimeoutAsMillis());
  }
}
