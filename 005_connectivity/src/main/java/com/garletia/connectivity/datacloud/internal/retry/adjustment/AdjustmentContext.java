package com.garletia.connectivity.datacloud.internal.retry.adjustment;

import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;

import lombok.Builder;
import lombok.Getter;

/**
 * Context information available to parameter adjusters to help make decisions.
 * This provides access to information about the current operation and retry state
 * that adjusters might need to determine how to modify parameters.
 *
 */
@Builder
@Getter
public class AdjustmentContext {
    
    /**
     * The last result that caused a retry
     */
    private final OperationResult<?> lastResult;

    /**
     * The current attempt number
     */
    private final int attemptNumber;
}
