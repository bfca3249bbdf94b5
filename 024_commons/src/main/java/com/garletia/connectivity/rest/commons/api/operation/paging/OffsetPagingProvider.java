/*
 * Offset-based paging over the shared provider's hooks. nextPageRequest sends the current offset
 * as a query parameter; readNextPage moves it on by the number of items the page yielded; restart
 * returns it to the initial value. The offset is the only state carried between pages.
 */
package com.garletia.connectivity.rest.commons.api.operation.paging;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;

/**
 * Pages by offset: the query parameter {@code offsetParamName} starts at the initial offset and moves on by the
 * number of items each page gave; an empty page is the last one.
 */
public class OffsetPagingProvider extends RestPagingProvider {

  private final String offsetParamName;
  private final int initialOffset;
  /**
   * Starts at initialOffset and only ever grows by page item counts until restart.
   */
  private int offset;

  public OffsetPagingProvider(String offsetParamName, int initialOffset,
                              Function<RestConnection, RestRequestBuilder> requestFactory,
                              ExpressionLanguage expressionLanguage, String itemsExpression,
                              MediaType defaultResponseMediaType, Map<String, Object> parameterBindings,
                              Map<String, Object> customParameterBindings, int responseTimeout) {
    super(requestFactory, expressionLanguage, itemsExpression, defaultResponseMediaType, parameterBindings,
          customParameterBindings, responseTimeout);
    this.offsetParamName = offsetParamName;
    this.initialOffset = initialOffset;
    this.offset = initialOffset;
  }

  @Override
  protected RestRequestBuilder nextPageRequest(RestRequestBuilder requestBuilder) {
    // For example, with initialOffset 0 and pages of 50 items, the requests carry 0, then 50, then
    // 100.
    return requestBuilder.addQueryParam(offsetParamName, String.valueOf(offset));
  }

  @Override
  protected boolean readNextPage(BindingContext context, List<TypedValue<String>> items) {
    // The step is the count of items parsed from the page, not a fixed page size, so a short page
    // advances the offset by less.
    offset += items.size();
    return true;
  }

  @Override
  protected void restart() {
    // Resets to the constructor's initial offset, not to zero, so a new run repeats the same first
    // request.
    offset = initialOffset;
  }
}
