package com.garletia.connectivity.flow.api.model.batch.input.partition;

import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

/**
 * Creates a partition based on the distinct values of a field, distributing the matching records into the right
 * partition for the particular value. The comparison is always case-sensitive.
 *
 * @param field the field represented by this partitioning.
 */
public record PartitionDistinctStrategy(ObjectFieldSelector field) implements PartitionStrategy {
  /**
   * DISTINCT carries only a field. Unlike EQUALS it has no ignoreCase flag, which fits the
   * case-sensitive rule above.
   */
  @Override
  public PartitionKind by() {
    return PartitionKind.DISTINCT;
  }
}
