/*
 * Turns a subclass-built resolver into the value map the runtime shows. The builder is filled and
 * then evaluated through ResolverProvider, and the payload is split into items. Each item's id and
 * display name properties become one entry. Each resolve call rebuilds and re-evaluates from
 * scratch.
 */
package com.garletia.connectivity.rest.commons.api.datasense.valueprovider;

import static com.garletia.connectivity.rest.commons.internal.model.valueprovider.ValueProviderResolverDefinition.DISPLAY_NAME_PROPERTY_KEY;
import static com.garletia.connectivity.rest.commons.internal.model.valueprovider.ValueProviderResolverDefinition.ID_PROPERTY_KEY;

import java.util.LinkedHashMap;
import java.util.Map;

import com.garletia.connectivity.rest.commons.internal.model.builder.valueprovider.ValueProviderResolverExpressionBuilder;
import com.garletia.connectivity.rest.commons.internal.util.ResolverProvider;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.values.ValueProvider;

/**
 * Base class of generated value providers: the subclass builds the value provider resolver, whose result is the
 * list of values, each with its display name.
 */
public abstract class RestValueProvider extends ResolverProvider implements ValueProvider {

  protected abstract void build(ValueProviderResolverExpressionBuilder builder);

  /**
   * The values, each with its display name.
   */
  @Override
  public Map<String, String> resolve() {
    ValueProviderResolverExpressionBuilder builder = new ValueProviderResolverExpressionBuilder();
    build(builder);
    Object result = evaluate(builder.build());
    // An extension Result is unwrapped to its output; any other result, whether a TypedValue or a
    // plain object, is used directly.
    Object values = result instanceof Result ? ((Result<?, ?>) result).getOutput() : result;
    TypedValue<?> payload = values instanceof TypedValue ? (TypedValue<?>) values : TypedValue.of(values);
    Map<String, String> resolved = new LinkedHashMap<>();
    // The expression language splits the payload into its elements, so a JSON array of two objects
    // yields two items, each bound as item below.
    expressionLanguage.split("#[payload]", BindingContext.builder().addBinding("payload", payload).build())
        .forEachRemaining(item -> {
          BindingContext itemContext = BindingContext.builder().addBinding("item", item).build();
          // The key is the id property and the value the display name, both coerced to strings; a
          // repeated id overwrites the earlier value but keeps its first position in the
          // LinkedHashMap.
          resolved.put((String) expressionLanguage.evaluate("#[item." + ID_PROPERTY_KEY + "]", DataType.STRING, itemContext)
              .getValue(),
                       (String) expressionLanguage.evaluate("#[item." + DISPLAY_NAME_PROPERTY_KEY + "]", DataType.STRING,
                                                            itemContext)
                           .getValue());
        });
    return resolved;
  }
}
