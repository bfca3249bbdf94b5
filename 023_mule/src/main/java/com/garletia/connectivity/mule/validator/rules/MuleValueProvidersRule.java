/*
 * Reads the connector's "valueProviders" property and registers its named components as value
 * providers through the shared providers rule.
 */
package com.garletia.connectivity.mule.validator.rules;

import com.garletia.connectivity.validation.ProviderType;

public class MuleValueProvidersRule extends MuleProvidersRule {

  public MuleValueProvidersRule() {
    super(ProviderType.VALUE_PROVIDER, "valueProviders");
  }
}
