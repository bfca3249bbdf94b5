/*
 * Stand-in for the DataWeave runtime: the named values (with their mime type and reader
 * properties) handed to a script.
 */
package org.mule.weave.v2.runtime;

import java.util.LinkedHashMap;
import java.util.Map;

public class ScriptingBindings {

  /** A bound value with the format it is read in. */
  public record Binding(Object value, String mimeType, Map<String, Object> properties) {
  }

  private final Map<String, Binding> bindings = new LinkedHashMap<>();

  public static ScriptingBindings apply() {
    return new ScriptingBindings();
  }

  public ScriptingBindings addBinding(String name, Object value, String mimeType, Map<String, Object> properties) {
    bindings.put(name, new Binding(value, mimeType, properties));
    return this;
  }

  public ScriptingBindings addBinding(String name, Object value, String mimeType) {
    return addBinding(name, value, mimeType, Map.of());
  }

  public ScriptingBindings addBinding(String name, Object value) {
    return addBinding(name, value, "application/java", Map.of());
  }

  public String[] bindingNames() {
    return bindings.keySet().toArray(String[]::new);
  }

  public Binding get(String name) {
    return bindings.get(name);
  }
}
