package com.garletia.connectivity.codegen.api.flow.config;

import com.garletia.connectivity.codegen.api.config.ConnectorTranslatorConfig;
import com.garletia.connectivity.codegen.api.transform.HTTPTransformsConfig;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

/**
 * Configuration model for a connector to be translated into a Flow Platform.
 */
public interface FlowTranslatorConfig extends ConnectorTranslatorConfig, HTTPTransformsConfig {

  /**
   * @return {@inheritDoc}
   */
  @Override
  FlowCustomizationHandler getCustomizationHandler();

  /**
   * @return The since value of the connector. Defaults to R258
   */
  default String getConnectorSince() {
    // Written as the "since" value of the Flow connector description unless overridden.
    return "R258";
  }

  /**
   * @return The codeSourceLocation pointing the requestMapping split by operation.
   */
  @Override
  default CodeSourceLocation getTransformedOperationRequestMappingLocation(OperationModel operationModel) {
    // Delegates to the deprecated handler method, so every Flow handler must still implement it
    // for request mappings to resolve.
    return getCustomizationHandler().getFlowOperationRequestMappingLocation(operationModel);
  }

}
