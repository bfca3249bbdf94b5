/*
 * Stores an HttpRequestDataExpression, three item expression strings and a script for an inline
 * value provider, each unchanged, and passes the fqn up to ResolverDefinition, whose type
 * parameter is this class. The constructor checks nothing, so any value may be null. Nothing here
 * evaluates the expressions; the getters only return them.
 */
package com.garletia.connectivity.rest.sdk.internal.connectormodel.valueprovider;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.dataexpression.httprequest.HttpRequestDataExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverDefinition;

/**
 * An inline value provider: the request that fetches values and the expressions that read them.
 */
public class ValueProviderDefinition extends ResolverDefinition<ValueProviderDefinition> {

  private final HttpRequestDataExpression request;
  private final String itemExtractionExpression;
  private final String itemValueExpression;
  private final String itemDisplayNameExpression;
  private final String script;

  /**
   * Five String parameters follow the request, so swapping two still compiles; callers must keep
   * this order.
   */
  public ValueProviderDefinition(HttpRequestDataExpression request, String itemExtractionExpression, String itemValueExpression, String itemDisplayNameExpression, String script, String fqn) {
    super(fqn);
    this.request = request;
    this.itemExtractionExpression = itemExtractionExpression;
    this.itemValueExpression = itemValueExpression;
    this.itemDisplayNameExpression = itemDisplayNameExpression;
    this.script = script;
  }

  public HttpRequestDataExpression getRequest() {
    return request;
  }

  public String getItemExtractionExpression() {
    return itemExtractionExpression;
  }

  public String getItemValueExpression() {
    return itemValueExpression;
  }

  public String getItemDisplayNameExpression() {
    return itemDisplayNameExpression;
  }

  public String getScript() {
    return script;
  }
}
