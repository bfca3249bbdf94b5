/*
 * Groups the arguments a request binds as three lists kept by reference. The caller's lists are
 * stored without copying, so later changes to them show through the getters.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.generic.Argument;
import java.util.List;

/**
 * Arguments bound to the URI, query and header parameters of a request.
 */
public class HttpRequestBinding {

  /**
   * Lists built by ConnectorDataExpressionBuilder are never null, but this constructor itself
   * accepts null.
   */
  private final List<Argument> uriParameter;
  private final List<Argument> queryParameter;
  private final List<Argument> header;

  public HttpRequestBinding(List<Argument> uriParameter, List<Argument> queryParameter, List<Argument> header) {
    this.uriParameter = uriParameter;
    this.queryParameter = queryParameter;
    this.header = header;
  }

  public List<Argument> getUriParameter() {
    return uriParameter;
  }

  public List<Argument> getQueryParameter() {
    return queryParameter;
  }

  public List<Argument> getHeader() {
    return header;
  }
}
