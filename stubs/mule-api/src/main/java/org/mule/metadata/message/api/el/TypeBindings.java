/*
 * Stand-in for the extension host's metadata type model: the types of the names an expression can refer to.
 */
package org.mule.metadata.message.api.el;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import org.mule.metadata.api.model.MetadataType;

public final class TypeBindings {

  private final Map<String, MetadataType> bindings;

  private TypeBindings(Map<String, MetadataType> bindings) {
    this.bindings = bindings;
  }

  public static Builder builder() {
    return new Builder();
  }

  public Optional<MetadataType> lookup(String identifier) {
    return Optional.ofNullable(bindings.get(identifier));
  }

  /**
   * Builds {@link TypeBindings}.
   */
  public static final class Builder {

    private final Map<String, MetadataType> bindings = new LinkedHashMap<>();

    public Builder addBinding(String identifier, MetadataType type) {
      bindings.put(identifier, type);
      return this;
    }

    public TypeBindings build() {
      return new TypeBindings(new LinkedHashMap<>(bindings));
    }
  }
}
