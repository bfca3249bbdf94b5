/*
 * Runs a list of response interceptors as one, each receiving the response the previous one
 * returned, so list order is application order.
 */
package com.garletia.connectivity.rest.commons.internal.interception;

import java.util.List;

import com.garletia.connectivity.rest.commons.api.interception.HttpRequest;
import com.garletia.connectivity.rest.commons.api.interception.HttpResponseInterceptor;

import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * Hands the response through each interceptor in turn.
 */
public class CompositeHttpResponseInterceptor implements HttpResponseInterceptor {

  private final List<HttpResponseInterceptor> httpResponseInterceptors;

  public CompositeHttpResponseInterceptor(List<HttpResponseInterceptor> httpResponseInterceptors) {
    this.httpResponseInterceptors = httpResponseInterceptors;
  }

  @Override
  public HttpResponse intercept(HttpRequest httpRequest, HttpResponse httpResponse) {
    HttpResponse response = httpResponse;
    // An empty list returns the incoming response unchanged.
    for (HttpResponseInterceptor interceptor : httpResponseInterceptors) {
      // Reassigning here lets a later interceptor see any replacement an earlier one made.
      response = interceptor.intercept(httpRequest, response);
    }
    return response;
  }
}
