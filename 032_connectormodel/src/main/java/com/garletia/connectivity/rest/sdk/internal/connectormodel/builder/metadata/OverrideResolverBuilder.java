package com.garletia.connectivity.rest.sdk.internal.connectormodel.builder.metadata;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestDataExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.metadata.OverrideResolver;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Builds the resolver that fetches a body's or field's type at design time: a request and the
 * script that turns its response into the type.
 */
public class OverrideResolverBuilder {

  private HttpRequestDataExpression request;
  private String transformationScript;

  public OverrideResolverBuilder request(HttpRequestDataExpression request) {
    this.request = ObjectUtils.defaultIfNull(request, this.request);
    return this;
  }

  public OverrideResolverBuilder transformationScript(String transformationScript) {
    this.transformationScript = ObjectUtils.defaultIfNull(transformationScript, this.transformationScript);
    return this;
  }

  /** Null when no request was set. */
  public OverrideResolver build() {
    return request == null ? null : new OverrideResolver(request, transformationScript);
  }
}
