package com.garletia.connectivity.fixengine.utils;

import com.garletia.connectivity.linkweave.api.model.operation.OperationModel;

/**
 * Operation and corresponding paginated
 * @param operation the operation
 * @param paginatedOp the corresponding paginated operation
 */
public record OperationTuple(OperationModel operation, OperationModel paginatedOp) {

}
