/*
 * Stand-in for the extension host's metadata model: the types of the variables an expression is typed against.
 */
package org.mule.metadata.message.api.el;

import org.mule.metadata.api.model.MetadataType;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

public final class TypeBindings {

  private final Map<String, MetadataType> bindings;

  private TypeBindings(Map<String, MetadataType> bindings) {
    this.bindings = Map.copyOf(bindings);
  }

  public static Builder builder() {
    return new Builder();
  }

  /**
   * The type bound to the variable of that name.
   */
  public Optional<MetadataType> lookup(String name) {
    return Optional.ofNullable(bindings.get(name));
  }

  public static final class Builder {

    private final Map<String, MetadataType> bindings = new LinkedHashMap<>();

    /**
     * A later binding of the same name replaces the earlier one.
     */
    public Builder addBinding(String name, MetadataType type) {
      bindings.put(name, type);
      return this;
    }

    public TypeBindings build() {
      return new TypeBindings(bindings);
    }
  }
}
