/*
 * Reads the connector's "metadataProviders" property and registers its named components as
 * metadata providers through the shared providers rule.
 */
package com.garletia.connectivity.mule.validator.rules;

import com.garletia.connectivity.validation.ProviderType;

public class MuleMetadataProvidersRule extends MuleProvidersRule {

  public MuleMetadataProvidersRule() {
    super(ProviderType.METADATA_PROVIDER, "metadataProviders");
  }
}
