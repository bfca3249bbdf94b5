/*
 * Supplies the "by" value for serialized batch-records strategies as the name() of the strategy's
 * by() value.
 */
package com.garletia.connectivity.flow.api.persistence.gson;

import com.garletia.connectivity.flow.api.model.batch.input.BatchRecordsStrategy;

public class BatchRecordsJsonStrategyAdapter extends JsonStrategyAdapter<BatchRecordsStrategy> {

  @Override
  protected String getBy(BatchRecordsStrategy value) {
    return value.by().name();
  }

}
