/*
 * Supplies the "by" value for serialized partition strategies as the name() of the strategy's by()
 * value.
 */
package com.garletia.connectivity.flow.api.persistence.gson;

import com.garletia.connectivity.flow.api.model.batch.input.partition.PartitionStrategy;

public class PartitionJsonStrategyAdapter extends JsonStrategyAdapter<PartitionStrategy> {

  @Override
  protected String getBy(PartitionStrategy value) {
    return value.by().name();
  }

}
