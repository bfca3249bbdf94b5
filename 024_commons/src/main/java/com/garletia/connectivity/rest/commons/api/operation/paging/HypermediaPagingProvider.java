/*
 * Link-based paging over the shared provider's hooks. readNextPage evaluates the next-URL
 * expression over each page and stores the result; nextPageRequest turns a stored URL into a new
 * request; restart clears it. The stored URL is the only state passed from one page to the next.
 */
package com.garletia.connectivity.rest.commons.api.operation.paging;

import java.net.URI;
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
 * Pages by link: each response gives the URL of the next page ({@code nextUrlExpression}, absolute or relative to
 * the first request), which is requested as it is with the first request's headers; a response without one is the
 * last page.
 */
public class HypermediaPagingProvider extends RestPagingProvider {

  private final String nextUrlExpression;
  /**
   * Null before the first page and after restart, so nextPageRequest leaves the first request as
   * it is.
   */
  private String nextUrl;

  public HypermediaPagingProvider(String nextUrlExpression, Function<RestConnection, RestRequestBuilder> requestFactory,
                                  ExpressionLanguage expressionLanguage, String itemsExpression,
                                  MediaType defaultResponseMediaType, Map<String, Object> parameterBindings,
                                  Map<String, Object> customParameterBindings, int responseTimeout) {
    super(requestFactory, expressionLanguage, itemsExpression, defaultResponseMediaType, parameterBindings,
          customParameterBindings, responseTimeout);
    this.nextUrlExpression = nextUrlExpression;
  }

  @Override
  protected RestRequestBuilder nextPageRequest(RestRequestBuilder requestBuilder) {
    if (nextUrl == null) {
      return requestBuilder;
    }
    // Resolving against the current request's URI means a path such as /items?page=2 keeps its
    // scheme and host while a full URL replaces everything. The path is empty because the resolved
    // string is the whole URL, and the interceptor descriptor is carried over so later pages are
    // rewritten like the first.
    RestRequestBuilder next = new RestRequestBuilder(URI.create(requestBuilder.getUri()).resolve(nextUrl).toString(), "",
                                                     requestBuilder.getMethod())
        .responseInterceptorDescriptor(requestBuilder.getResponseInterceptorDescriptor());
    // Only headers are copied; query parameters are not, since the next URL carries its own query.
    requestBuilder.getHeaders().entryList().forEach(header -> next.addHeader(header.getKey(), header.getValue()));
    return next;
  }

  @Override
  protected boolean readNextPage(BindingContext context, List<TypedValue<String>> items) {
    nextUrl = evaluateText(nextUrlExpression, context);
    return nextUrl != null;
  }

  @Override
  protected void restart() {
    // Clears the link so a new run starts again from the unchanged first request.
    nextUrl = null;
  }
}
