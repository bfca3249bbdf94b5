package com.garletia.connectivity.datacloud.internal.retry;

import com.garletia.connectivity.datacloud.internal.retry.adjustment.ParameterAdjuster;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;

import java.util.Optional;

/**
 * Interface for retry strategies that determine if an operation should be retried
 * and calculate the delay before the next retry attempt.
 */
public interface RetryStrategy {

    /**
     * Determines if the operation should be retried based on the result and attempt number
     *
     * @param result The result of the operation
     * @param attempt The attempt number to check
     * @return true if the operation should be retried, false otherwise
     */
    boolean shouldRetry(OperationResult<?> result, int attempt);

    /**
     * Returns the delay in milliseconds before the next retry attempt
     *
     * @param result The result of the operation
     * @param attempt The attempt number
     * @return The delay in milliseconds before the next retry attempt
     */
    long getDelayMillis(OperationResult<?> result, int attempt);

    /**
     * Returns the maximum number of retry attempts this strategy allows
     *
     * @return The maximum number of retry attempts
     */
    int getMaxAttempts();

    /**
     * Returns the parameter adjuster for this retry strategy, if any.
     * Parameter adjusters can modify the parameters for each retry attempt.
     * 
     * @return Optional containing the parameter adjuster, or empty if this strategy doesn't adjust parameters
     */
    default Optional<ParameterAdjuster> getParameterAdjuster() {
        // Strategies that keep parameters unchanged between attempts inherit this empty default.
        // Only an override supplies an adjuster that alters the next call's parameters.
        return Optional.empty();
    }
}
