/*
 * Rebuilds a partition strategy from its map form. fromString resolves the constant by exact name,
 * deserialize checks the map through validateStrategyName with that name, and the constant's
 * deserializeValidated reads its own keys. EQUALS and DISTINCT both read the string "field" into
 * an ObjectFieldSelector; only EQUALS also reads "ignoreCase".
 */
package com.garletia.connectivity.flow.api.model.batch.input.partition;

import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.requireProperty;
import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.validateStrategyName;
import static java.util.Objects.requireNonNull;

import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.util.Map;

public enum PartitionKind {

  EQUALS {
    private static final String PARTITION_FIELD = "field";
    private static final String PARTITION_IGNORE_CASE = "ignoreCase";

    @Override
    protected PartitionStrategy deserializeValidated(Map<String, ?> partition) {
      ObjectFieldSelector field = ObjectFieldSelector.create(requireProperty(partition, PARTITION_FIELD, String.class));
      // "ignoreCase" is read as a Boolean and unboxed, so it must be present. For example, {field:
      // "x", ignoreCase: true} gives a PartitionEqualsStrategy on "x" that ignores case.
      boolean ignoreCase = requireProperty(partition, PARTITION_IGNORE_CASE, Boolean.class);
      return new PartitionEqualsStrategy(field, ignoreCase);
    }
  },
  DISTINCT {
    private static final String PARTITION_FIELD = "field";

    @Override
    protected PartitionStrategy deserializeValidated(Map<String, ?> partition) {
      ObjectFieldSelector field = ObjectFieldSelector.create(requireProperty(partition, PARTITION_FIELD, String.class));
      return new PartitionDistinctStrategy(field);
    }
  };

  public static PartitionKind fromString(String kind) {
    // Only "EQUALS" and "DISTINCT" are accepted, compared case-sensitively.
    return switch (requireNonNull(kind, "Kind cannot be null.")) {
      case "EQUALS" -> EQUALS;
      case "DISTINCT" -> DISTINCT;
      default -> throw new IllegalArgumentException("Unsupported kind: " + kind);
    };
  }

  public PartitionStrategy deserialize(Map<String, ?> partition) {
    validateStrategyName(partition, name());

    return deserializeValidated(partition);
  }

  protected abstract PartitionStrategy deserializeValidated(Map<String, ?> partition);
}
