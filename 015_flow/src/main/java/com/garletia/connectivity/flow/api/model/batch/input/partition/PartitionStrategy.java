package com.garletia.connectivity.flow.api.model.batch.input.partition;

/**
 * The strategy to decide in which partition a record should be placed.
 */
public sealed interface PartitionStrategy permits PartitionEqualsStrategy, PartitionDistinctStrategy {

  /**
   * Sealed, so a new kind needs a permits entry plus a PartitionKind constant.
   */
  PartitionKind by();
}
