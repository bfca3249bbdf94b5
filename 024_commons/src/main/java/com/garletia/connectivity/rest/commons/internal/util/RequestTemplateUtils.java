package com.garletia.connectivity.rest.commons.internal.util;

import java.util.function.Function;

import com.garletia.connectivity.rest.commons.api.source.RequestParameterBinding;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;

/**
 * Builds a request from a path template and parameter bindings, as the generated sample data and value providers
 * describe it: each binding is an expression over {@code parameters} (or a literal).
 */
public final class RequestTemplateUtils {

  private RequestTemplateUtils() {}

  public static RestRequestBuilder buildRequest(String pathTemplate, Function<String, RestRequestBuilder> requestFactory,
                                                RequestParameterBinding binding, MultiMap<String, TypedValue<?>> values,
                                                ExpressionLanguage expressionLanguage) {
    BindingContext context = BindingContext.builder().addBinding("parameters", TypedValue.of(values)).build();
    String path = pathTemplate;
    for (RequestParameterBinding.Binding uriParam : binding.getUriParams()) {
      path = path.replace("{" + uriParam.getKey() + "}", value(uriParam.getValue(), context, expressionLanguage));
    }
    RestRequestBuilder builder = requestFactory.apply(path);
    binding.getQueryParams().forEach(b -> builder.addQueryParam(b.getKey(), value(b.getValue(), context, expressionLanguage)));
    binding.getHeaders().forEach(b -> builder.addHeader(b.getKey(), value(b.getValue(), context, expressionLanguage)));
    return builder;
  }

  private static String value(String expression, BindingContext context, ExpressionLanguage expressionLanguage) {
    return DwUtils.isExpression(expression)
        ? (String) expressionLanguage.evaluate(expression, DataType.STRING, context).getValue()
        : expression;
  }
}
