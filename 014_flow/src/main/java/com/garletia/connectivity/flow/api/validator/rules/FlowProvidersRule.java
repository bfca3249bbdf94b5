/*
 * Base class for rules that read a named connector property as provider components. The provider
 * type is turned into a validatable type for extraction, and each extracted component is
 * registered with the context under its name.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.validation.ProviderType;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.NamedComponentsRule;
import com.garletia.connectivity.validation.rules.ProviderRule;

import org.mule.weave.v2.api.tooling.ts.DWType;

public abstract class FlowProvidersRule extends NamedComponentsRule {

  protected FlowProvidersRule(ProviderType componentToExtract, String connectorPropertyName) {
    super(ValidatableType.CONNECTOR, connectorPropertyName, ProviderRule.providerTypeToValidatableType(componentToExtract), false);
  }

  @Override
  protected void onEachComponent(ValidationContext ctx, DWType weaveType, String name) {
    // Converts componentToExtract back to a provider type, undoing the conversion done in the
    // constructor.
    ctx.registerProvider(ProviderRule.validatableTypeToProviderType(this.componentToExtract), name, weaveType);
  }
}
