package com.garletia.connectivity.flow.api.model.batch.input;

/**
 * Defines how a batch is interpreted, filtered and parsed as input the function it represents.
 */
public interface BatchRecordsStrategy {

  /**
   * Must return the kind whose deserialize builds this implementation.
   */
  BatchRecordsKind by();
}
