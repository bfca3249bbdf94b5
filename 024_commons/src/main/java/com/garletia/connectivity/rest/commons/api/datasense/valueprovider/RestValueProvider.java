package com.garletia.connectivity.rest.commons.api.datasense.valueprovider;

import java.util.LinkedHashMap;
import java.util.Map;

import com.garletia.connectivity.rest.commons.internal.util.RequestTemplate;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;

/**
 * Base class of generated value providers: the values are the items of the response to the request that the
 * subclass describes, each giving a value and a display name by expression.
 */
public abstract class RestValueProvider extends RequestTemplate {

  private final String itemsExpression;
  private final String itemValueExpression;
  private final String itemNameExpression;

  protected RestValueProvider(String itemsExpression, String itemValueExpression, String itemNameExpression) {
    this.itemsExpression = itemsExpression;
    this.itemValueExpression = itemValueExpression;
    this.itemNameExpression = itemNameExpression;
  }

  /**
   * The values, each with its display name (the value itself when there is no name expression).
   */
  public Map<String, String> resolve() {
    TypedValue<String> page = sendRequest().getOutput();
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
