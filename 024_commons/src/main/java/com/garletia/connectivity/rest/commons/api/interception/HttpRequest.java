/*
 * Reads the method, URI, headers and query parameters of the runtime's request once in the
 * constructor. It serves them through getters, so response interceptor expressions can reach them
 * as request.
 */
package com.garletia.connectivity.rest.commons.api.interception;

import java.net.URI;

import org.mule.runtime.api.util.MultiMap;

/**
 * The request whose response is intercepted, as response interceptor expressions see it ({@code request}).
 */
public class HttpRequest {

  private final String method;
  private final URI uri;
  private final MultiMap<String, String> headers;
  private final MultiMap<String, String> queryParams;

  public HttpRequest(org.mule.runtime.http.api.domain.message.request.HttpRequest request) {
    this.method = request.getMethod();
    this.uri = request.getUri();
    this.headers = request.getHeaders();
    this.queryParams = request.getQueryParams();
  }

  public String getMethod() {
    return method;
  }

  public URI getUri() {
    return uri;
  }

  /**
   * Derived from the URI on each call: for a URI with path /api/items and query x=1, it returns
   * /api/items without the query.
   */
  public String getPath() {
    return uri.getPath();
  }

  public MultiMap<String, String> getHeaders() {
    return headers;
  }

  public MultiMap<String, String> getQueryParams() {
    return queryParams;
  }
}
