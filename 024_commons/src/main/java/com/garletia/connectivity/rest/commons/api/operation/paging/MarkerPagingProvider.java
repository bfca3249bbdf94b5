/*
 * Marker-based paging over the shared provider's hooks. readNextPage evaluates the marker
 * expression over each page and stores it; nextPageRequest adds the stored marker as a query
 * parameter to the request it is given; restart clears it. The stored marker is the only state
 * carried between pages.
 */
package com.garletia.connectivity.rest.commons.api.operation.paging;

import static java.util.Collections.emptyMap;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;

/**
 * Pages by marker: each response names the marker of the next page ({@code nextMarkerExpression}), which is sent
 * back as the query parameter {@code markerParamName}; a response without one is the last page.
 */
public class MarkerPagingProvider extends RestPagingProvider {

  /**
   * Name of the query parameter that carries the marker back to the server.
   */
  private final String markerParamName;
  private final String nextMarkerExpression;
  /**
   * Holds the marker read from the last page, or null before the first page, after restart, and
   * when the expression yields nothing.
   */
  private String nextMarker;

  public MarkerPagingProvider(String markerParamName, String nextMarkerExpression,
                              Function<RestConnection, RestRequestBuilder> requestFactory,
                              ExpressionLanguage expressionLanguage, String itemsExpression,
                              MediaType defaultResponseMediaType, Map<String, Object> parameterBindings,
                              Map<String, Object> customParameterBindings, int responseTimeout) {
    super(requestFactory, expressionLanguage, itemsExpression, defaultResponseMediaType, parameterBindings,
          customParameterBindings, responseTimeout);
    this.markerParamName = markerParamName;
    this.nextMarkerExpression = nextMarkerExpression;
  }

  public MarkerPagingProvider(String markerParamName, String nextMarkerExpression,
                              Function<RestConnection, RestRequestBuilder> requestFactory,
                              ExpressionLanguage expressionLanguage, StreamingHelper streamingHelper,
                              String itemsExpression, MediaType defaultResponseMediaType, int responseTimeout) {
    // Same as the main constructor, with empty parameter and custom parameter bindings.
    this(markerParamName, nextMarkerExpression, requestFactory, expressionLanguage, itemsExpression,
         defaultResponseMediaType, emptyMap(), emptyMap(), responseTimeout);
  }

  @Override
  protected RestRequestBuilder nextPageRequest(RestRequestBuilder requestBuilder) {
    // Unlike the link provider, the same builder is extended rather than replaced, so the marker
    // travels with the request's other parameters and headers.
    return requestBuilder.addQueryParam(markerParamName, nextMarker);
  }

  @Override
  protected boolean readNextPage(BindingContext context, List<TypedValue<String>> items) {
    nextMarker = evaluateText(nextMarkerExpression, context);
    // A page whose expression gives null reports that no page follows.
    return nextMarker != null;
  }

  @Override
  protected void restart() {
    // Clears the marker so a new run starts without one.
    nextMarker = null;
  }
}
