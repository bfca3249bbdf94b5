/*
 * Adds the Mule connector rules to the base validation configuration, so a validator using it runs
 * the inherited rule set plus the seven Mule-specific rule classes.
 */
package com.garletia.connectivity.mule.validator;

import com.garletia.connectivity.mule.validator.rules.MuleConnectionsRule;
import com.garletia.connectivity.mule.validator.rules.MuleMetadataProvidersRule;
import com.garletia.connectivity.mule.validator.rules.MuleOperationsRule;
import com.garletia.connectivity.mule.validator.rules.MuleParameterUniqueNameRule;
import com.garletia.connectivity.mule.validator.rules.MuleTriggersRule;
import com.garletia.connectivity.mule.validator.rules.MuleUnionRule;
import com.garletia.connectivity.mule.validator.rules.MuleValueProvidersRule;
import com.garletia.connectivity.validation.ValidationConfiguration;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.stream.Stream;

/**
 * Mule connector specific validation rules
 */
public class MuleValidationConfiguration extends ValidationConfiguration {

  @Override
  public Stream<Class<? extends Rule<?>>> getRules() {
    // The inherited rule classes come first in the stream, followed by the Mule ones in the listed
    // order; super.getRules() is called again on every call.
    return Stream.concat(super.getRules(),
        Stream.of(MuleValueProvidersRule.class, MuleMetadataProvidersRule.class, MuleOperationsRule.class,
            MuleTriggersRule.class, MuleConnectionsRule.class, MuleParameterUniqueNameRule.class, MuleUnionRule.class));
  }
}
