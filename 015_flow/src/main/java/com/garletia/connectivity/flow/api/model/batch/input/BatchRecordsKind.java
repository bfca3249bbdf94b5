/*
 * Rebuilds a SinglePartitionStrategy from its map form. deserialize first checks the map through
 * validateStrategyName with the constant's name. SINGLE then reads an optional "partitioning" list
 * and a "collecting" list fetched through requireProperty. Each list entry names its own kind
 * under "by", which is upper-cased and resolved by PartitionKind or CollectKind, whose deserialize
 * then handles the rest of that entry.
 */
package com.garletia.connectivity.flow.api.model.batch.input;

import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.requireProperty;
import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.validateStrategyName;
import static java.util.Objects.requireNonNull;

import com.garletia.connectivity.flow.api.model.batch.input.collect.CollectKind;
import com.garletia.connectivity.flow.api.model.batch.input.collect.CollectStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionKind;
import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionStrategy;

import java.util.List;
import java.util.Map;

public enum BatchRecordsKind {

  SINGLE {
    private static final String PARTITIONING = "partitioning";
    private static final String COLLECTING = "collecting";

    @Override
    protected BatchRecordsStrategy deserializeValidated(Map<String, ?> input) {
      // A missing "partitioning" key yields an empty list instead of failing; "collecting" gets no
      // such default.
      List<Map<String, ?>> partitioning = (List<Map<String, ?>>) input.get(PARTITIONING);
      List<PartitionStrategy> partition = partitioning == null ? List.of() : partitioning.stream()
          .map(this::deserializePartition).toList();
      List<CollectStrategy> collecting = ((List<Map<String, ?>>) requireProperty(input, COLLECTING, List.class)).stream()
          .map(this::deserializeCollect).toList();

      return new SinglePartitionStrategy(partition, collecting);
    }

    private PartitionStrategy deserializePartition(Map<String, ?> partition) {
      // Upper-casing lets "by": "distinct" resolve to DISTINCT, unlike the exact match in this
      // enum's own fromString.
      PartitionKind by = PartitionKind.fromString(requireProperty(partition, "by", String.class).toUpperCase());
      return by.deserialize(partition);
    }

    private CollectStrategy deserializeCollect(Map<String, ?> collect) {
      CollectKind by = CollectKind.fromString(requireProperty(collect, "by", String.class).toUpperCase());
      return by.deserialize(collect);
    }
  };

  public static BatchRecordsKind fromString(String kind) {
    // Only "SINGLE" is accepted, compared case-sensitively, and null throws NullPointerException.
    return switch (requireNonNull(kind, "Kind cannot be null.")) {
      case "SINGLE" -> SINGLE;
      default -> throw new IllegalArgumentException("Unsupported kind: " + kind);
    };
  }

  /**
   * The name check runs before deserializeValidated reads any field of the map.
   */
  public BatchRecordsStrategy deserialize(Map<String, ?> input) {
    validateStrategyName(input, name());

    return deserializeValidated(input);
  }

  protected abstract BatchRecordsStrategy deserializeValidated(Map<String, ?> input);
}
