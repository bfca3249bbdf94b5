/*
 * Lists the access control rules of one calendar as a paged stream. Instead of sending a request
 * directly, the operation builds a request factory lambda and returns a MarkerPagingProvider that
 * is given that factory. The provider also receives the injected expression language, the marker
 * and item expressions, the default media type and the timeout. Each time the factory runs, it
 * receives a RestConnection and rebuilds the same GET request from the parameters the lambda
 * captured. Because no connection is injected into the method, the connection exists only inside
 * that lambda.
 */
package com.garletia.connectors.googlecalendar.internal.operation;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.RequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.operation.BaseRestOperation;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.NonEntityRequestParameters;
import com.garletia.connectivity.rest.commons.api.operation.paging.MarkerPagingProvider;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectors.googlecalendar.internal.metadata.GetCalendarsAclByCalendarIdPagingMetadataResolver;

import java.util.function.Function;
import java.util.regex.Pattern;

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

public class GetCalendarsAclByCalendarIdOperation extends BaseRestOperation {

  /**
   * The escaped brace makes the regex match the literal placeholder text.
   */
  private static final Pattern CALENDAR_ID_PATTERN = Pattern.compile("\\{calendarId}");
  private static final RestRequestBuilder.QueryParamFormat QUERY_PARAM_FORMAT = RestRequestBuilder.QueryParamFormat.MULTIMAP;

  /**
   * Injected by the runtime and passed to the paging provider, which receives the payload
   * expressions below. It is read only when the method builds the provider, so it must already be
   * set by then.
   */
  @Inject
  private ExpressionLanguage expressionLanguage;

  @Throws({RequestErrorTypeProvider.class})
  @DisplayName("Acl list")
  @Summary("Returns the rules in the access control list for the calendar.")
  @OutputResolver(output = GetCalendarsAclByCalendarIdPagingMetadataResolver.class)
  public PagingProvider<RestConnection, TypedValue<String>> getCalendarsAclByCalendarId(@Config RestConfiguration config,
                                                                                        @DisplayName("Calendar Id") @Summary("Calendar identifier. To retrieve calendar IDs call the calendarList.list method.") String calendarId,
                                                                                        @Optional @DisplayName("Pretty Print") @Summary("Returns response with indentations and line breaks.") boolean prettyPrint,
                                                                                        @Optional @DisplayName("Quota User") @Summary("An opaque string that represents a user for quota purposes. Must not exceed 40 characters.") String quotaUser,
                                                                                        @Optional @DisplayName("Show Deleted") @Summary("Whether to include deleted ACLs in the result. Deleted ACLs are represented by role equal to \"none\".") boolean showDeleted,
                                                                                        @Optional @DisplayName("fields") @Summary("Selector specifying which fields from items to include in a partial response. "
                                                                                              + "If empty, all fields will be returned.") String fields,
                                                                                        @ParameterGroup(name = "Request Parameters") NonEntityRequestParameters parameters,
                                                                                        @ParameterGroup(name = "Connector Overrides") ConfigurationOverrides overrides,
                                                                                        StreamingHelper streamingHelper) {
    // The lambda captures calendarId, the flags, quotaUser, fields and parameters. Every call
    // therefore yields a fresh builder with the same path and query, differing only in the base
    // URI of the connection it is given.
    Function<RestConnection, RestRequestBuilder> requestFactory = connection -> {
      String requestPath = "/calendars/{calendarId}/acl";
      // Substitution happens inside the lambda, so the encoding and replacement are repeated each
      // time the factory is called. With one placeholder the result is /calendars/X/acl, where X
      // is the encoded identifier.
      requestPath = CALENDAR_ID_PATTERN.matcher(requestPath).replaceAll(RestRequestBuilder.encodePathSegment(calendarId));

      // String.valueOf turns the booleans into "true" or "false". quotaUser and fields are passed
      // as received, and may be null. The accept header asks for JSON, which the payload
      // expressions below read.
      RestRequestBuilder builder = new RestRequestBuilder(connection.getBaseUri(), requestPath, HttpConstants.Method.GET, parameters)
          .setQueryParamFormat(QUERY_PARAM_FORMAT)
          .addHeader("accept", "application/json")
          .addQueryParam("prettyPrint", String.valueOf(prettyPrint))
          .addQueryParam("quotaUser", quotaUser)
          .addQueryParam("showDeleted", String.valueOf(showDeleted))
          .addQueryParam("fields", fields);


      // A new builder is returned on each call and is never cached, so one page's request cannot
      // leak state into another's.
      return builder;
    };

    // The arguments pair the query parameter name pageToken with the expression that reads
    // nextPageToken from each response. "#[payload.items]" selects the elements of each page. The
    // media type is resolved from config, and the timeout comes from the per-call overrides.
    return new MarkerPagingProvider("pageToken", "#[payload.nextPageToken]",
                                    requestFactory, expressionLanguage, streamingHelper, "#[payload.items]",
                                    resolveDefaultResponseMediaType(config), overrides.getResponseTimeoutAsMillis());
  }
}
