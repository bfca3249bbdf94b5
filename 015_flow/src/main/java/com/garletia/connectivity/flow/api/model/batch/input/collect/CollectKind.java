/*
 * Rebuilds a collect strategy from its map form. deserialize checks the map through
 * validateStrategyName with the constant's name. ADD then reads the string "field" and wraps it as
 * an ObjectFieldSelector in an AddCollectStrategy.
 */
package com.garletia.connectivity.flow.api.model.batch.input.collect;

import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.requireProperty;
import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.validateStrategyName;
import static java.util.Objects.requireNonNull;

import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.util.Map;

public enum CollectKind {

  ADD {
    private static final String COLLECT_ADD_FIELD = "field";

    @Override
    protected CollectStrategy deserializeValidated(Map<String, ?> collect) {
      String field = requireProperty(collect, COLLECT_ADD_FIELD, String.class);
      return new AddCollectStrategy(ObjectFieldSelector.create(field));
    }
  };

  /**
   * This is an exact, case-sensitive match on "ADD", but BatchRecordsKind upper-cases its value
   * before calling, so "add" written in a map still resolves.
   */
  public static CollectKind fromString(String kind) {
    return switch (requireNonNull(kind, "Kind cannot be null.")) {
      case "ADD" -> ADD;
      default -> throw new IllegalArgumentException("Unsupported kind: " + kind);
    };
  }

  public CollectStrategy deserialize(Map<String, ?> collect) {
    validateStrategyName(collect, name());

    return deserializeValidated(collect);
  }

  protected abstract CollectStrategy deserializeValidated(Map<String, ?> collect);
}
