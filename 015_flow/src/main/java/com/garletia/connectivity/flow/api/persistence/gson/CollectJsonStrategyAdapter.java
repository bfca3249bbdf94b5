/*
 * Supplies the "by" value for serialized collect strategies as the name() of the strategy's by()
 * value.
 */
package com.garletia.connectivity.flow.api.persistence.gson;

import com.garletia.connectivity.flow.api.model.batch.input.collect.CollectStrategy;

public class CollectJsonStrategyAdapter extends JsonStrategyAdapter<CollectStrategy> {

  @Override
  protected String getBy(CollectStrategy value) {
    return value.by().name();
  }

}
