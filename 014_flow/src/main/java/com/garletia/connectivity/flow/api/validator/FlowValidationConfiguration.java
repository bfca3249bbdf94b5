/*
 * Extends the base validation configuration with the flow-specific rules, so the flow rules are
 * added to the inherited ones rather than replacing them. Rules are supplied as classes, not as
 * instances. The in-line group comments sort them into general connector structure, input and
 * output types, templates and objects.
 */
package com.garletia.connectivity.flow.api.validator;

import com.garletia.connectivity.flow.api.validator.rules.FieldOrderRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowConnectionsRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowIconRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowInputArrayFieldRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowMessageRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowMetadataProvidersRule;
import com.garletia.connectivity.flow.api.validator.rules.FlowObjectRule;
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

  @Override
  public Stream<Class<? extends Rule<?>>> getRules() {
    // Every call builds a new stream, which matters because a Java stream can be consumed only
    // once. Stream.concat puts the inherited rules ahead of the flow rules, and within the flow
    // rules the order listed here is kept.
    return Stream.concat(
        super.getRules(),
        Stream.of(
            // General
            FlowValueProvidersRule.class, FlowMetadataProvidersRule.class,
            FlowOperationsRule.class, FlowTriggersRule.class,
            FlowConnectionsRule.class, FlowIconRule.class,
            // Inputs and outputs
            FlowMessageRule.class, FlowInputArrayFieldRule.class,
            FlowTriggerRule.class, UnionRule.class,
            UnsupportedTypeRule.class, QueryBuilderUnionRule.class,
            ResultSetsInTriggersRule.class, FieldOrderRule.class,
            NoDynamicNamesRule.class, RequiresValueProviderAnnotationRule.class,
            // Templates
            TemplateRule.class,
            // Objects
            FlowObjectRule.class));
  }
}
