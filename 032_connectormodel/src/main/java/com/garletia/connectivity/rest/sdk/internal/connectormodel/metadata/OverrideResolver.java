/*
 * Immutable pair of an HTTP request data expression and a transformation script string. Both are
 * fixed at construction, with no null checks, and are exposed only through getters.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestDataExpression;

public class OverrideResolver {

  private final HttpRequestDataExpression request;
  private final String transformationScript;

  public OverrideResolver(HttpRequestDataExpression request, String transformationScript) {
    this.request = request;
    this.transformationScript = transformationScript;
  }

  public HttpRequestDataExpression getRequest() {
    return request;
  }

  public String getTransformationScript() {
    return transformationScript;
  }
}
