/*
 * Reuses the output metadata resolver with no pagination and changes only the class name suffix
 * and the resolver name, so a trigger and an operation with the same internal name get distinct
 * resolvers.
 */
package com.garletia.connectivity.rest.sdk.templating.sdk.metadata;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.type.TypeDefinition;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.exception.TemplatingException;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;

import java.nio.file.Path;

/**
 * The output metadata resolver of a trigger, named after the trigger; triggers are not paged.
 */
public class SdkTriggerOutputMetadataResolver extends SdkOutputMetadataResolver {

  public SdkTriggerOutputMetadataResolver(Path outputDir, ConnectorModel connectorModel, SdkConnector sdkConnector,
                                          String internalName, TypeDefinition typeDefinition, String triggerName,
                                          RestSdkRunConfiguration runConfiguration)
      throws TemplatingException {
    // The fixed false is passed for every trigger.
    super(outputDir, connectorModel, sdkConnector, internalName, typeDefinition, triggerName, false, runConfiguration);
  }

  @Override
  protected String getClassNameSuffix() {
    return "TriggerOutputMetadataResolver";
  }

  @Override
  protected String buildGetResolverName(String internalName) {
    // An internal name of on-new-item gives on-new-item-trigger-output-type-resolver.
    return internalName + "-trigger-output-type-resolver";
  }
}
