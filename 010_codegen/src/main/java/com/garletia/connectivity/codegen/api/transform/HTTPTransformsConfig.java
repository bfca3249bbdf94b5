/*
 * Exposes the field transformation strategy and, per operation, the source location where its
 * transformed request mapping is defined.
 */
package com.garletia.connectivity.codegen.api.transform;

import com.garletia.connectivity.linkweave.api.model.CodeSourceLocation;
import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

public interface HTTPTransformsConfig {

   TypeTransformationStrategy<?> getTransformationStrategy();

   CodeSourceLocation getTransformedOperationRequestMappingLocation(OperationModel operation);
}
