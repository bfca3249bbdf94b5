package com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.HTTPMethod;

/**
 * An HTTP request that fetches data: path, method and bindings.
 */
public class HttpRequestDataExpression {

  private final String path;
  private final HTTPMethod method;
  private final HttpRequestBinding httpRequestBinding;
  private final String outputMediaType;

  public HttpRequestDataExpression(String path, HTTPMethod method, HttpRequestBinding httpRequestBinding) {
    this(path, method, httpRequestBinding, null);
  }

  public HttpRequestDataExpression(String path, HTTPMethod method, HttpRequestBinding httpRequestBinding,
                                   String outputMediaType) {
    this.path = path;
    this.method = method;
    this.httpRequestBinding = httpRequestBinding;
    this.outputMediaType = outputMediaType;
  }

  public String getPath() {
    return path;
  }

  public HTTPMethod getMethod() {
    return method;
  }

  public HttpRequestBinding getHttpRequestBinding() {
    return httpRequestBinding;
  }

  /** The media type the response is read as, or null for the response's own. */
  public String getOutputMediaType() {
    return outputMediaType;
  }
}
