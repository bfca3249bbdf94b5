package com.garletia.connectivity.flow.api.model.batch.correlation;

import java.util.List;

/// Correlation strategy that uses full equality to correlate items between the input and the output, based on
/// a combination of [FieldMapping] that must be compared in an `AND` way.
public record EqualsCorrelationStrategy(List<FieldMapping> keys) implements CorrelationStrategy {

  /**
   * Must stay EQUALS, since that value tells this record apart from the index strategy, whose keys
   * are parsed identically.
   */
  @Override
  public CorrelationKind by() {
    return CorrelationKind.EQUALS;
  }
}
