/* Stand-in for the extension host API type BindingContext: only the members this project calls, written from its callers. */
package org.mule.runtime.api.el;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.runtime.api.metadata.TypedValue;

/**
 * Named values that an expression can refer to.
 */
public class BindingContext {

  private final Map<String, TypedValue<?>> bindings;

  private BindingContext(Map<String, TypedValue<?>> bindings) {
    this.bindings = bindings;
  }

  public static Builder builder() {
    return new Builder();
  }

  public static Builder builder(BindingContext context) {
    Builder builder = new Builder();
    builder.bindings.putAll(context.bindings);
    return builder;
  }

  public Collection<String> identifiers() {
    return bindings.keySet();
  }

  public Optional<TypedValue<?>> lookup(String identifier) {
    return Optional.ofNullable(bindings.get(identifier));
  }

  /**
   * Builds a {@link BindingContext}.
   */
  public static class Builder {

    private final Map<String, TypedValue<?>> bindings = new LinkedHashMap<>();

    public Builder addBinding(String identifier, TypedValue<?> value) {
      bindings.put(identifier, value);
      return this;
    }

    public Builder addAll(BindingContext context) {
      bindings.putAll(context.bindings);
      return this;
    }

    public BindingContext build() {
      return new BindingContext(new LinkedHashMap<>(bindings));
    }
  }
}
