package com.garletia.connectivity.codegen.api.flow.config;

import com.garletia.connectivity.codegen.api.config.ConnectorCustomizationHandler;
import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

/**
 * Flow-specific Customization Handler.
 * <p>
 * Adds the location of the request mapping of each operation.
 */
public interface FlowCustomizationHandler extends ConnectorCustomizationHandler {

  /**
   * @param operationModel the given Operation
   * @return {@link CodeSourceLocation} of the request mapping of the operation.
   */
  @Deprecated
  CodeSourceLocation getFlowOperationRequestMappingLocation(OperationModel operationModel);
}
