/*
 * Closed set of correlation strategies, each reporting its CorrelationKind through by().
 */
package com.garletia.connectivity.flow.api.model.batch.correlation;

public sealed interface CorrelationStrategy permits IndexCorrelationStrategy, EqualsCorrelationStrategy {

  CorrelationKind by();
}
