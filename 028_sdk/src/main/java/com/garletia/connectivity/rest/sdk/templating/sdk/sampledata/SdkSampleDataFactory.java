package com.garletia.connectivity.rest.sdk.templating.sdk.sampledata;

import com.garletia.connectivity.rest.sdk.internal.connectormodel.ConnectorModel;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.operation.ConnectorOperation;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.resolver.ResolverExpression;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.sampledata.SampleDataDefinition;
import com.garletia.connectivity.rest.sdk.internal.connectormodel.trigger.Trigger;
import com.garletia.connectivity.rest.sdk.templating.api.RestSdkRunConfiguration;
import com.garletia.connectivity.rest.sdk.templating.sdk.SdkConnector;
import com.garletia.connectivity.rest.sdk.templating.sdk.parameter.SdkParameter;
import com.garletia.connectivity.rest.sdk.templating.sdk.resolver.AbstractSdkResolverProvider;

import java.nio.file.Path;
import java.util.List;

/**
 * Chooses the sample data provider template of an operation or a trigger: none when the model
 * declares no sample data.
 */
public class SdkSampleDataFactory {

  private SdkSampleDataFactory() {}

  public static AbstractSdkResolverProvider getSdkSampleDataResolver(ConnectorOperation operation, ConnectorModel connectorModel,
                                                             SdkConnector sdkConnector, String javaClassName,
                                                             List<SdkParameter> parameters, Path outputDir,
                                                             RestSdkRunConfiguration runConfiguration) {
    return getSdkSampleDataResolver(operation.getSampleData(), operation.getInternalName());
  }

  public static AbstractSdkResolverProvider getSdkSampleDataResolver(Trigger trigger, ConnectorModel connectorModel,
                                                             SdkConnector sdkConnector, String javaClassName,
                                                             List<SdkParameter> parameters, Path outputDir,
                                                             RestSdkRunConfiguration runConfiguration) {
    return getSdkSampleDataResolver(trigger.getSampleData(), trigger.getInternalName());
  }

  /**
   * The tree holds the definition side of a sample data provider (SdkSampleDataDefinition) but no
   * template of the provider class, so a declared sample data stops the generation.
   */
  private static AbstractSdkResolverProvider getSdkSampleDataResolver(ResolverExpression<SampleDataDefinition> sampleData,
                                                              String ownerName) {
    if (sampleData == null) {
      return null;
    }
    throw new IllegalArgumentException(String.format("No sample data provider template for '%s'.", ownerName));
  }
}
