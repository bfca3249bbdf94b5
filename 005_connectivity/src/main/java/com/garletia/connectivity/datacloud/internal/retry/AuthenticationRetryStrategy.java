/*
 * Retries failed operations whose error carries both the AUTHENTICATION and RECONNECT categories,
 * waiting the same fixed delay each time. It exposes a TokenRefreshAdjuster through
 * getParameterAdjuster.
 */
package com.garletia.connectivity.datacloud.internal.retry;

import com.garletia.connectivity.datacloud.internal.retry.adjustment.ParameterAdjuster;
import com.garletia.connectivity.datacloud.internal.retry.adjustment.TokenRefreshAdjuster;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;

import java.util.Optional;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

@Slf4j
public class AuthenticationRetryStrategy implements RetryStrategy {

    /**
     * One instance, shared by every strategy object.
     */
    private static final ParameterAdjuster PARAMETER_ADJUSTER = new TokenRefreshAdjuster();

    private final int maxAttempts;
    private final long retryDelayMillis;

    /**
     * Defaults to maxAttempts 1 and no delay between attempts.
     */
    public AuthenticationRetryStrategy() {
        this(1, 0L);
    }

    public AuthenticationRetryStrategy(int maxAttempts, long retryDelayMillis) {
        this.maxAttempts = maxAttempts;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public boolean shouldRetry(OperationResult<?> result, int attemptNumber) {
        if (result.isSuccess()) {
            return false;
        }

        // An attempt number equal to maxAttempts still passes; with the default of 1, attempt 1
        // may retry but attempt 2 may not.
        if (attemptNumber > maxAttempts) {
            log.debug("Maximum attempts ({}) reached for strategy {}", maxAttempts, getClass().getSimpleName());
            return false;
        }

        var categories = result.getErrorValue().getCategories();
        // Both categories must be present; an error tagged only AUTHENTICATION is not retried.
        return categories.containsAll(Set.of("AUTHENTICATION", "RECONNECT"));
    }

    @Override
    public long getDelayMillis(OperationResult<?> result, int attemptNumber) {
        return retryDelayMillis;
    }

    @Override
    public int getMaxAttempts() {
        return maxAttempts;
    }

    @Override
    public Optional<ParameterAdjuster> getParameterAdjuster() {
        return Optional.of(PARAMETER_ADJUSTER);
    }
}
