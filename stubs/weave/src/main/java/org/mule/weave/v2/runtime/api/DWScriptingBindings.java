/*
 * Stand-in for the DataWeave runtime API: the named values handed to a script.
 */
package org.mule.weave.v2.runtime.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public class DWScriptingBindings {

  private final Map<String, DWBindingValue> bindings;

  private DWScriptingBindings(Map<String, DWBindingValue> bindings) {
    this.bindings = Map.copyOf(bindings);
  }

  public static Builder builder() {
    return new Builder();
  }

  public Optional<DWBindingValue> getBinding(String name) {
    return Optional.ofNullable(bindings.get(name));
  }

  public String[] getBindingNames() {
    return bindings.keySet().toArray(String[]::new);
  }

  public static class Builder {

    private final Map<String, DWBindingValue> bindings = new LinkedHashMap<>();

    public Builder addBinding(String name, Object value) {
      return addBinding(name, value, "application/java");
    }

    public Builder addBinding(String name, Object value, String mimeType) {
      bindings.put(name, new DWBindingValue(value, mimeType));
      return this;
    }

    public DWScriptingBindings build() {
      return new DWScriptingBindings(bindings);
    }
  }
}
