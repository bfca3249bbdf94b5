package com.garletia.connectivity.flow.api.model.batch.correlation;

import java.util.List;

/// Correlation strategy that uses a combination of [FieldMapping] values that, if equals between the input and
/// the output, will correlate items between them. If any of the keys are different, then the order is not assumed and
/// correlation is not assured.
public record IndexCorrelationStrategy(List<FieldMapping> keys) implements CorrelationStrategy {

  /**
   * Returns INDEX, the constant that builds this record. The two kinds share key parsing, so only
   * this value distinguishes them.
   */
  @Override
  public CorrelationKind by() {
    return CorrelationKind.INDEX;
  }
}
