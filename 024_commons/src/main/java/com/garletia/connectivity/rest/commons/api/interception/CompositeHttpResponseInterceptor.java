package com.garletia.connectivity.rest.commons.api.interception;

import java.util.List;
import java.util.Objects;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * A {@link HttpResponseInterceptor} implementation that executes the {@link HttpResponse} through a {@link List} of
 * {@link HttpResponseInterceptor}, with a given {@link ExecutionStrategy} which will configure the {@link HttpResponse}
 * processing workflow. The {@link CompositeHttpResponseInterceptor}  completely satisfies the responsibilities of the
 * parent chain of responsibility {@link HttpResponseInterceptor}.
 *
 * @see HttpResponseInterceptor
 */
public class CompositeHttpResponseInterceptor implements HttpResponseInterceptor {

  private List<HttpResponseInterceptor> httpResponseInterceptors;
  private ExecutionStrategy executionStrategy;

  /**
   * Default constructor for {@link CompositeHttpResponseInterceptor} expecting a list of {@link HttpResponseInterceptor}, and
   * an {@link ExecutionStrategy} for this list.
   *
   * @param httpResponseInterceptors list of {@link HttpResponseInterceptor} that will be used in this composite processing
   *                                 logic
   * @param executionStrategy        {@link ExecutionStrategy} taken in account by this interceptor, which will determine
   *                                 how all {@link HttpResponseInterceptor} in the list will be executed
   */
  public CompositeHttpResponseInterceptor(List<HttpResponseInterceptor> httpResponseInterceptors,
                                          ExecutionStrategy executionStrategy) {
    Objects.requireNonNull(httpResponseInterceptors);
    Objects.requireNonNull(executionStrategy);
    this.httpResponseInterceptors = httpResponseInterceptors;
    this.executionStrategy = executionStrategy;
  }

  @Override
  public boolean match(InterceptionHttpRequest httpRequest, HttpResponse httpResponse,
                       ExpressionLanguage expressionLanguage) {
    // True as soon as any member matches, and false for an empty list. Matching stops at the first
    // hit, so later members' match expressions are not evaluated.
    return httpResponseInterceptors.stream()
        .filter(responseInterceptor -> responseInterceptor.match(httpRequest, httpResponse, expressionLanguage))
        .findAny().isPresent();
  }

  @Override
  public HttpResponse intercept(final InterceptionHttpRequest httpRequest, HttpResponse httpResponse,
                                ExpressionLanguage expressionLanguage) {
    // Each match is checked against the current response, which may already have been transformed
    // by an earlier member. An earlier interceptor can therefore change whether a later one
    // applies.
    for (HttpResponseInterceptor httpResponseInterceptor : httpResponseInterceptors) {
      if (httpResponseInterceptor.match(httpRequest, httpResponse, expressionLanguage)) {
        httpResponse = httpResponseInterceptor.intercept(httpRequest, httpResponse, expressionLanguage);
        if (ExecutionStrategy.ONLY_FIRST == executionStrategy) {
          return httpResponse;
        }
      }
    }

    // Under ONLY_FIRST, reaching this point means nothing matched. Callers are expected to check
    // match first. Under ALL, a response that no member matched is returned unchanged.
    if (ExecutionStrategy.ONLY_FIRST == executionStrategy) {
      throw new IllegalStateException("At least one responseInterceptor from the composition should have matched the "
          + "HttpResponse to be processed");
    }

    return httpResponse;
  }

  public enum ExecutionStrategy {
    ALL, ONLY_FIRST
  }
}
