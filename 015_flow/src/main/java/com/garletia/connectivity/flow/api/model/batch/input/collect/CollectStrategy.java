package com.garletia.connectivity.flow.api.model.batch.input.collect;

/**
 * Defines how items should be collected into the original input.
 */
public interface CollectStrategy {

  /**
   * Must return the kind that deserializes this implementation.
   */
  CollectKind by();
}
