/*
 * Specializes the provider-list check for value providers, read from the "valueProviders" entry.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.validation.ProviderType;

public class FlowValueProvidersRule extends FlowProvidersRule {
  public FlowValueProvidersRule() {
    super(ProviderType.VALUE_PROVIDER, "valueProviders");
  }
}
