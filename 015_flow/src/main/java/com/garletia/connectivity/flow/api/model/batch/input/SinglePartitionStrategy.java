package com.garletia.connectivity.flow.api.model.batch.input;

import com.garletia.connectivity.flow.api.model.batch.input.collect.CollectStrategy;
import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionStrategy;

import java.util.List;

/**
 * Always a single batch. Only one batch is allowed for the whole job and this batch is used to collect elements
 * based on a [CollectStrategy].
 *
 * @param partitioning the strategies used to filter the partitions of entries from the original input.
 * @param collecting   the strategies used to collect elements into the original input.
 */
public record SinglePartitionStrategy(List<PartitionStrategy> partitioning, List<CollectStrategy> collecting)
    implements BatchRecordsStrategy {
  /**
   * When built by BatchRecordsKind.SINGLE, partitioning is empty if the input omits it. Both lists
   * come from Stream.toList and are unmodifiable.
   */
  @Override
  public BatchRecordsKind by() {
    return BatchRecordsKind.SINGLE;
  }
}
