package com.garletia.connectivity.rest.commons.api.operation.paging;

import static java.util.Collections.emptyList;

import java.util.List;
import java.util.function.Function;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RequestStreamingUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;

/**
 * Pages by marker: each response names the marker of the next page ({@code nextMarkerExpression}), which is sent
 * back as the query parameter {@code markerParamName}; a response without one is the last page.
 */
public class MarkerPagingProvider extends RestPagingProvider {

  private final String markerParamName;
  private final String nextMarkerExpression;
  private final Function<RestConnection, RestRequestBuilder> requestFactory;
  private final ExpressionLanguage expressionLanguage;
  private final StreamingHelper streamingHelper;
  private final String itemsExpression;
  private final MediaType defaultResponseMediaType;
  private final int responseTimeout;
  private String nextMarker;
  private boolean lastPageReached;

  public MarkerPagingProvider(String markerParamName, String nextMarkerExpression,
                              Function<RestConnection, RestRequestBuilder> requestFactory,
                              ExpressionLanguage expressionLanguage, StreamingHelper streamingHelper,
                              String itemsExpression, MediaType defaultResponseMediaType, int responseTimeout) {
    this.markerParamName = markerParamName;
    this.nextMarkerExpression = nextMarkerExpression;
    this.requestFactory = requestFactory;
    this.expressionLanguage = expressionLanguage;
    this.streamingHelper = streamingHelper;
    this.itemsExpression = itemsExpression;
    this.defaultResponseMediaType = defaultResponseMediaType;
    this.responseTimeout = responseTimeout;
  }

  @Override
  public PaginationResponse getFullPage(RestConnection connection) {
    if (lastPageReached) {
      return new PaginationResponse(null, null, emptyList());
    }
    RestRequestBuilder requestBuilder = requestFactory.apply(connection);
    if (nextMarker != null) {
      requestBuilder.addQueryParam(markerParamName, nextMarker);
    }
    Result<TypedValue<String>, HttpResponseAttributes> result =
        RequestStreamingUtils.doRequestAndConsumeString(connection, responseTimeout, requestBuilder, defaultResponseMediaType);
    TypedValue<String> page = result.getOutput();
    BindingContext context = BindingContext.builder().addBinding("payload", page).build();
    List<TypedValue<String>> items = RestSdkUtils.toList(expressionLanguage.split(itemsExpression, context),
                                                         page.getDataType().getMediaType(), defaultResponseMediaType);
    Object marker = expressionLanguage.evaluate(nextMarkerExpression, DataType.STRING, context).getValue();
    nextMarker = marker == null || RestSdkUtils.isBlank(marker.toString()) ? null : marker.toString();
    lastPageReached = nextMarker == null || items.isEmpty();
    return new PaginationResponse(page, result.getAttributes().orElse(null), items);
  }

  @Override
  public void cleanPagingAttributes() {
    nextMarker = null;
    lastPageReached = false;
  }
}
