package com.garletia.connectivity.rest.commons.internal.util;

import javax.inject.Inject;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.source.RequestParameterBinding;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Base class of the generated components that send one request described by a path template and parameter
 * bindings: each binding is an expression over {@code parameters} (or a literal).
 */
public abstract class RequestTemplate {

  @Config
  protected RestConfiguration config;

  @Connection
  protected RestConnection connection;

  @Inject
  protected ExpressionLanguage expressionLanguage;

  protected abstract String getPathTemplate();

  protected abstract RestRequestBuilder getRequestBuilder(String path);

  protected abstract RequestParameterBinding getParameterBinding();

  protected abstract MultiMap<String, TypedValue<?>> getParameterValues();

  /**
   * Sends the request and returns the whole response body.
   */
  protected Result<TypedValue<String>, HttpResponseAttributes> sendRequest() {
    RequestParameterBinding binding = getParameterBinding();
    BindingContext context = BindingContext.builder().addBinding("parameters", TypedValue.of(getParameterValues())).build();
    String path = getPathTemplate();
    for (RequestParameterBinding.Binding uriParam : binding.getUriParams()) {
      path = path.replace("{" + uriParam.getKey() + "}", value(uriParam.getValue(), context));
    }
    RestRequestBuilder builder = getRequestBuilder(path);
    binding.getQueryParams().forEach(b -> builder.addQueryParam(b.getKey(), value(b.getValue(), context)));
    binding.getHeaders().forEach(b -> builder.addHeader(b.getKey(), value(b.getValue(), context)));
    return RequestStreamingUtils.doRequestAndConsumeString(connection, config, builder, MediaType.APPLICATION_JSON);
  }

  private String value(String expression, BindingContext context) {
    return DwUtils.isExpression(expression)
        ? (String) expressionLanguage.evaluate(expression, DataType.STRING, context).getValue()
        : expression;
  }
}
