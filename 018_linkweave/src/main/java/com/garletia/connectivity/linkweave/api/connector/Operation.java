package com.garletia.connectivity.linkweave.api.connector;

import com.garletia.connectivity.linkweave.api.interpreter.Result;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;

/**
 * An operation to run over a connection.
 */
public interface Operation {

  /**
   * @param isQueryingNextPage whether the parameters are the next-page token of a paginated operation
   */
  OperationResult<? extends Result> execute(Object parameters, boolean isQueryingNextPage);
}
