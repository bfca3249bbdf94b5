/*
 * Extends the base validation configuration with flow-specific rules. getRules returns the
 * inherited rule classes followed by sixteen flow rule classes, as one concatenated stream.
 */
package com.garletia.connectivity.flow.api.validator;

import static java.util.stream.Stream.concat;
import static java.util.stream.Stream.of;

import com.garletia.connectivity.flow.api.validator.rules.FieldOrderRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowConnectionsRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowIconRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowMessageRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowMetadataProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowOperationsRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowTriggerRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowTriggersRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowValueProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.NoDynamicNamesRule;
import com.garletia.connectivity.flow.api.validator.rules.QueryBuilderUnionRule;
import com.garletia.connectivity.flow.api.validator.rules.RequiresValueProviderAnnotationRule;
import com.garletia.connectivity.flow.api.validator.rules.ResultSetsInTriggersRule;
import com.garletia.connectivity.flow.api.validator.rules.TemplateRule;
import com.garletia.connectivity.flow.api.validator.rules.UnionRule;
import com.garletia.connectivity.flow.api.validator.rules.UnsupportedTypeRule;
import com.garletia.connectivity.validation.ValidationConfiguration;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.stream.Stream;

public class FlowValidationConfiguration extends ValidationConfiguration {

  /**
   * Rules are handed out as classes, not objects, so whatever consumes the stream creates the rule
   * instances. That matters for rules that keep per-instance state, such as a held scripting
   * engine.
   */
  @Override
  public Stream<Class<? extends Rule<?>>> getRules() {
    // Base rules come first and the flow rules follow in the listed order. A concatenated stream
    // can be consumed only once, so each consumer needs its own getRules call.
    return concat(
        super.getRules(),
        of(
            FlowValueProvidersRule.class,
            FlowMetadataProvidersRule.class,
            FlowOperationsRule.class,
            FlowTriggersRule.class,
            FlowConnectionsRule.class,
            FlowIconRule.class,
            FlowMessageRule.class,
            FlowTriggerRule.class,
            UnionRule.class,
            UnsupportedTypeRule.class,
            QueryBuilderUnionRule.class,
            ResultSetsInTriggersRule.class,
            FieldOrderRule.class,
            NoDynamicNamesRule.class,
            RequiresValueProviderAnnotationRule.class,
            TemplateRule.class
        )
    );
  }

}
