package com.garletia.connectivity.linkweave.api.connector;

import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;

import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * A metadata provider to run over a connection.
 */
public interface MetadataProvider {

  OperationResult<DWType> execute(Object parameters);
}
