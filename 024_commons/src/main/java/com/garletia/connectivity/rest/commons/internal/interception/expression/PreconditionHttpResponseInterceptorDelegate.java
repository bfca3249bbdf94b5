/*
 * Gates one interceptor behind a status-code test, so a delegate acts only on the responses it is
 * chosen for.
 */
package com.garletia.connectivity.rest.commons.internal.interception.expression;

import java.util.function.IntPredicate;

import com.garletia.connectivity.rest.commons.api.interception.HttpRequest;
import com.garletia.connectivity.rest.commons.api.interception.HttpResponseInterceptor;

import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * Hands a response to its delegate only when the status code meets the precondition.
 */
public class PreconditionHttpResponseInterceptorDelegate implements HttpResponseInterceptor {

  private final IntPredicate precondition;
  private final HttpResponseInterceptor delegate;

  public PreconditionHttpResponseInterceptorDelegate(IntPredicate precondition, HttpResponseInterceptor delegate) {
    this.precondition = precondition;
    this.delegate = delegate;
  }

  @Override
  public HttpResponse intercept(HttpRequest httpRequest, HttpResponse httpResponse) {
    // With a precondition such as code -> code >= 400, a 404 response goes to the delegate, while
    // a 200 response comes back as the same object, untouched.
    return precondition.test(httpResponse.getStatusCode()) ? delegate.intercept(httpRequest, httpResponse) : httpResponse;
  }
}
