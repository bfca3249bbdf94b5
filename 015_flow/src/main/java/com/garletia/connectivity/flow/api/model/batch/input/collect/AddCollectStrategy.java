package com.garletia.connectivity.flow.api.model.batch.input.collect;

import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

/**
 * Collects elements into the original input through the given field.
 *
 * @param field the field the elements are collected into.
 */
public record AddCollectStrategy(ObjectFieldSelector field) implements CollectStrategy {
  /**
   * Always ADD, the only CollectKind and the one that builds this record.
   */
  @Override
  public CollectKind by() {
    return CollectKind.ADD;
  }
}
