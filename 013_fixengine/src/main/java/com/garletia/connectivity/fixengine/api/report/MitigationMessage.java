/*
 * Immutable record, made through a builder, that pairs a root component and a nested component
 * with mitigation text, error text and a strategy id.
 */
package com.garletia.connectivity.fixengine.api.report;

import lombok.Builder;

@Builder
public record MitigationMessage<RC extends Component, C extends Component>(
  RC rootComponent,
  C component,
  String mitigationMessage,
  String errorMessage,
  String strategyId
) {
}
