package com.garletia.connectivity.datacloud.internal.retry.adjustment;

import com.garletia.connectivity.datacloud.internal.operation.ExecutionParameters;

/**
 * Interface for adjusting execution parameters between retry attempts.
 * Parameter adjusters allow retry strategies to modify parameters like
 * connection tokens, timeouts, or other values to improve the chances
 * of successful operation execution on retry.
 *
 */
@FunctionalInterface
public interface ParameterAdjuster {
    
    /**
     * Adjust the execution parameters before a retry attempt
     * 
     * @param original The original parameters from the previous attempt
     * @param context Additional context about the error and retry situation
     * @return Adjusted parameters for the next attempt
     */
    ExecutionParameters adjust(ExecutionParameters original, AdjustmentContext context);
    
    /**
     * Factory method to create a ParameterAdjuster that composes multiple adjusters
     * in sequence. Each adjuster is applied to the result of the previous one.
     * 
     * @param adjusters Adjusters to be composed in order
     * @return A composite adjuster
     */
    static ParameterAdjuster compose(ParameterAdjuster... adjusters) {
        // Adjusters run in argument order. Each one gets the previous one's output and the same
        // context. With no adjusters, the input parameters are returned unchanged. The varargs
        // array is captured, not copied.
        return (parameters, context) -> {
            ExecutionParameters current = parameters;
            for (ParameterAdjuster adjuster : adjusters) {
                current = adjuster.adjust(current, context);
            }
            return current;
        };
    }
}
