package com.garletia.connectivity.flow.api.model.batch.input.partition;

import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

/**
 * Creates a partition based that matches objects as equals based on the field selector. The objects are matched
 * either in case-sensitive or case-insensitive mode depending on the configuration.
 *
 * @param field      the field represented by this partitioning.
 * @param ignoreCase whether to ignore case on the comparison of values or not.
 */
public record PartitionEqualsStrategy(ObjectFieldSelector field, boolean ignoreCase) implements PartitionStrategy {
  /**
   * When deserialized, this is built only from maps holding both "field" and "ignoreCase". The
   * flag has no default.
   */
  @Override
  public PartitionKind by() {
    return PartitionKind.EQUALS;
  }
}
