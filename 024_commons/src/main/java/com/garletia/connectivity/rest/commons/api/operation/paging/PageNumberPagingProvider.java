package com.garletia.connectivity.rest.commons.api.operation.paging;

import java.util.List;
import java.util.Map;
import java.util.function.Function;

import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;

/**
 * Pages by page number: the query parameter {@code pageNumberParamName} starts at the initial page number and goes
 * up by one per page. An empty page is the last one, and so is the page that reaches the count of pages the
 * response gives by {@code pageCountExpression}, when there is one.
 */
public class PageNumberPagingProvider extends RestPagingProvider {

  private final String pageNumberParamName;
  private final int initialPageNumber;
  private final String pageCountExpression;
  private int pageNumber;

  public PageNumberPagingProvider(String pageNumberParamName, int initialPageNumber, String pageCountExpression,
                                  Function<RestConnection, RestRequestBuilder> requestFactory,
                                  ExpressionLanguage expressionLanguage, String itemsExpression,
                                  MediaType defaultResponseMediaType, Map<String, Object> parameterBindings,
                                  Map<String, Object> customParameterBindings, int responseTimeout) {
    super(requestFactory, expressionLanguage, itemsExpression, defaultResponseMediaType, parameterBindings,
          customParameterBindings, responseTimeout);
    this.pageNumberParamName = pageNumberParamName;
    this.initialPageNumber = initialPageNumber;
    this.pageCountExpression = pageCountExpression;
    this.pageNumber = initialPageNumber;
  }

  @Override
  protected RestRequestBuilder nextPageRequest(RestRequestBuilder requestBuilder) {
    return requestBuilder.addQueryParam(pageNumberParamName, String.valueOf(pageNumber));
  }

  @Override
  protected boolean readNextPage(BindingContext context, List<TypedValue<String>> items) {
    pageNumber++;
    if (RestSdkUtils.isBlank(pageCountExpression)) {
      return true;
    }
    String pageCount = evaluateText(pageCountExpression, context);
    return pageCount == null || pageNumber - initialPageNumber < Double.parseDouble(pageCount);
  }

  @Override
  protected void restart() {
    pageNumber = initialPageNumber;
  }
}
