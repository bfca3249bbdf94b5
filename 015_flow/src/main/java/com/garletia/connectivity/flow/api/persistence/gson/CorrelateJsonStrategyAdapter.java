/*
 * Supplies the "by" value for serialized correlation strategies as the name() of the strategy's
 * by() value.
 */
package com.garletia.connectivity.flow.api.persistence.gson;

import com.garletia.connectivity.flow.api.model.batch.correlation.CorrelationStrategy;

public class CorrelateJsonStrategyAdapter extends JsonStrategyAdapter<CorrelationStrategy> {

  @Override
  protected String getBy(CorrelationStrategy value) {
    return value.by().name();
  }

}
