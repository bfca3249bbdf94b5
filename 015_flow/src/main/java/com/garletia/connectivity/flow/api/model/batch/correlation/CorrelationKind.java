/*
 * Turns the map form of a correlation strategy into an IndexCorrelationStrategy or an
 * EqualsCorrelationStrategy. fromString picks the constant by its exact name. deserialize then
 * passes the map through validateStrategyName with that name before the constant's own
 * deserializeValidated reads its "keys" list. Both constants build their FieldMapping list through
 * the shared deserializeMapping and differ only in the record they wrap it in.
 */
package com.garletia.connectivity.flow.api.model.batch.correlation;

import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.requireProperty;
import static com.garletia.connectivity.flow.api.persistence.SerializationUtils.validateStrategyName;
import static java.util.Objects.requireNonNull;

import com.garletia.connectivity.linkweave.api.model.provider.ObjectFieldSelector;

import java.util.List;
import java.util.Map;

public enum CorrelationKind {

  INDEX {
    @Override
    protected CorrelationStrategy deserializeValidated(Map<String, ?> correlation) {
      // The "keys" value is taken as a list of maps, and each map becomes one FieldMapping in list
      // order; the list that toList returns is unmodifiable.
      List<Map<String, String>> keys = requireProperty(correlation, CORRELATE_KEYS, List.class);
      List<FieldMapping> mappings = keys.stream().map(CorrelationKind::deserializeMapping).toList();
      return new IndexCorrelationStrategy(mappings);
    }
  },
  EQUALS {
    @Override
    protected CorrelationStrategy deserializeValidated(Map<String, ?> correlation) {
      List<Map<String, String>> keys = requireProperty(correlation, CORRELATE_KEYS, List.class);
      List<FieldMapping> mappings = keys.stream().map(CorrelationKind::deserializeMapping).toList();
      return new EqualsCorrelationStrategy(mappings);
    }
  };

  private static final String CORRELATE_KEYS = "keys";
  private static final String FIELD_MAPPING_INPUT = "inputField";
  private static final String FIELD_MAPPING_OUTPUT = "outputField";

  /**
   * Each entry needs "inputField" and "outputField" as strings, e.g. {inputField: "a.id",
   * outputField: "b.id"} gives a FieldMapping of the selectors created from "a.id" and "b.id".
   */
  private static FieldMapping deserializeMapping(Map<String, String> mapping) {
    String input = requireProperty(mapping, FIELD_MAPPING_INPUT, String.class);
    String output = requireProperty(mapping, FIELD_MAPPING_OUTPUT, String.class);
    return new FieldMapping(ObjectFieldSelector.create(input), ObjectFieldSelector.create(output));
  }

  public static CorrelationKind fromString(String kind) {
    // Matching is exact and case-sensitive, so "index" throws IllegalArgumentException and null
    // throws NullPointerException.
    return switch (requireNonNull(kind, "Kind cannot be null.")) {
      case "INDEX" -> INDEX;
      case "EQUALS" -> EQUALS;
      default -> throw new IllegalArgumentException("Unsupported kind: " + kind);
    };
  }

  public CorrelationStrategy deserialize(Map<String, ?> correlation) {
    validateStrategyName(correlation, name());

    return deserializeValidated(correlation);
  }

  protected abstract CorrelationStrategy deserializeValidated(Map<String, ?> correlation);
}
