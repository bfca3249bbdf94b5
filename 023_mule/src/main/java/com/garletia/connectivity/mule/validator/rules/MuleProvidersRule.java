/*
 * Shared base for connector provider rules: it maps a provider type to the validatable component
 * type for the named connector property and registers each component it finds with the validation
 * context.
 */
package com.garletia.connectivity.mule.validator.rules;

import com.garletia.connectivity.validation.ProviderType;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.NamedComponentsRule;
import com.garletia.connectivity.validation.rules.ProviderRule;

import org.mule.weave.v2.api.tooling.ts.DWType;

public abstract class MuleProvidersRule extends NamedComponentsRule {

  protected MuleProvidersRule(ProviderType providerType, String connectorPropertyName) {
    super(ValidatableType.CONNECTOR, connectorPropertyName, ProviderRule.providerTypeToValidatableType(providerType),
        false);
  }

  @Override
  protected void onEachComponent(ValidationContext ctx, DWType weaveType, String name) {
    // Converts the component type back to a provider type, so each named entry is registered under
    // the provider kind chosen in the constructor.
    ctx.registerProvider(ProviderRule.validatableTypeToProviderType(componentToExtract), name, weaveType);
  }
}
