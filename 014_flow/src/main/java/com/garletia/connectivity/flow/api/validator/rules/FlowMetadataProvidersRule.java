/*
 * Registers each entry of the connector's metadataProviders property as a metadata provider
 * through FlowProvidersRule.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.validation.ProviderType;

public class FlowMetadataProvidersRule extends FlowProvidersRule {

  public FlowMetadataProvidersRule() {
    super(ProviderType.METADATA_PROVIDER, "metadataProviders");
  }
}
