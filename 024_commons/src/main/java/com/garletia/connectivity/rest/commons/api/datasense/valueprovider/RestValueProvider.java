package com.garletia.connectivity.rest.commons.api.datasense.valueprovider;

import java.util.LinkedHashMap;
import java.util.Map;

import javax.inject.Inject;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.source.RequestParameterBinding;
import com.garletia.connectivity.rest.commons.internal.util.RequestStreamingUtils;
import com.garletia.connectivity.rest.commons.internal.util.RequestTemplateUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;

/**
 * Base class of generated value providers: the values are the items of the response to the request that the
 * subclass describes, each giving a value and a display name by expression.
 */
public abstract class RestValueProvider {

  private final String itemsExpression;
  private final String itemValueExpression;
  private final String itemNameExpression;

  @Config
  protected RestConfiguration config;

  @Connection
  protected RestConnection connection;

  @Inject
  protected ExpressionLanguage expressionLanguage;

  protected RestValueProvider(String itemsExpression, String itemValueExpression, String itemNameExpression) {
    this.itemsExpression = itemsExpression;
    this.itemValueExpression = itemValueExpression;
    this.itemNameExpression = itemNameExpression;
  }

  protected abstract String getPathTemplate();

  protected abstract RestRequestBuilder getRequestBuilder(String path);

  protected abstract RequestParameterBinding getParameterBinding();

  protected abstract MultiMap<String, TypedValue<?>> getParameterValues();

  /**
   * The values, each with its display name (the value itself when there is no name expression).
   */
  public Map<String, String> resolve() {
    RestRequestBuilder request = RequestTemplateUtils.buildRequest(getPathTemplate(), this::getRequestBuilder,
                                                                   getParameterBinding(), getParameterValues(),
                                                                   expressionLanguage);
    TypedValue<String> page =
        RequestStreamingUtils.doRequestAndConsumeString(connection, config, request, MediaType.APPLICATION_JSON).getOutput();
    Map<String, String> values = new LinkedHashMap<>();
    expressionLanguage.split(itemsExpression, BindingContext.builder().addBinding("payload", page).build())
        .forEachRemaining(item -> {
          BindingContext itemContext = BindingContext.builder().addBinding("item", item).build();
          String value = (String) expressionLanguage.evaluate(itemValueExpression, DataType.STRING, itemContext).getValue();
          String name = itemNameExpression == null ? value
              : (String) expressionLanguage.evaluate(itemNameExpression, DataType.STRING, itemContext).getValue();
          values.put(value, name);
        });
    return values;
  }
}
