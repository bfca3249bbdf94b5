/*
 * Declares running a value provider over a connection, giving an OperationResult that holds a page
 * of provided values or an error.
 */
package com.garletia.connectivity.linkweave.api.connector;

import com.garletia.connectivity.linkweave.api.interpreter.Page;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;
import com.garletia.connectivity.linkweave.api.model.provider.ProvidedValue;

/**
 * A value provider to run over a connection.
 */
public interface ValueProvider {

  OperationResult<Page<ProvidedValue>> execute(Object parameters, boolean isQueryingNextPage);
}
