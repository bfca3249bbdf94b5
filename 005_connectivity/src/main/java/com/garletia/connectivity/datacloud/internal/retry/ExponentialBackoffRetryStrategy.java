/*
 * Base retry strategy that retries failed results carrying every one of a fixed set of error
 * categories, up to maxAttempts, with a delay that doubles per attempt up to a cap. Subclasses
 * supply the categories through the package-private constructor. That constructor rejects empty
 * categories, non-positive attempts, a negative base delay and a cap below the base.
 * getDelayMillis takes the capped delay from getBaseDelay, passes it through the optional jitter
 * strategy and clamps the result at zero.
 */
package com.garletia.connectivity.datacloud.internal.retry;

import com.garletia.connectivity.datacloud.internal.retry.jitter.JitterStrategy;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;

import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@Slf4j
public abstract class ExponentialBackoffRetryStrategy implements RetryStrategy {

    protected final Set<String> retryableCategories;
    protected final int maxAttempts;
    protected final long baseDelayMillis;
    protected final long maxDelayMillis;
    protected final @Nullable JitterStrategy jitterStrategy;

    ExponentialBackoffRetryStrategy(
            Set<String> retryableCategories,
            int maxAttempts,
            long baseDelayMillis,
            long maxDelayMillis,
            @Nullable JitterStrategy jitterStrategy) {
        this.retryableCategories = retryableCategories;
        if (retryableCategories.isEmpty()) {
            throw new IllegalArgumentException("retryableCategories cannot be empty");
        }
        if (maxAttempts <= 0) {
            throw new IllegalArgumentException("maxAttempts must be positive");
        }
        if (baseDelayMillis < 0) {
            throw new IllegalArgumentException("baseDelayMillis cannot be negative");
        }
        if (maxDelayMillis < baseDelayMillis) {
            throw new IllegalArgumentException("maxDelayMillis cannot be less than baseDelayMillis");
        }
        this.maxAttempts = maxAttempts;
        this.baseDelayMillis = baseDelayMillis;
        this.maxDelayMillis = maxDelayMillis;
        this.jitterStrategy = jitterStrategy;
    }

    @Override
    public boolean shouldRetry(OperationResult<?> result, int attemptNumber) {
        if (result.isSuccess()) {
            return false;
        }

        if (attemptNumber > maxAttempts) {
            log.debug("Maximum attempts ({}) reached for strategy {}", maxAttempts, getClass().getSimpleName());
            return false;
        }

        var categories = result.getErrorValue().getCategories();
        // containsAll means every configured category must be present; extra categories on the
        // error do not matter.
        return categories.containsAll(retryableCategories);
    }

    @Override
    public long getDelayMillis(OperationResult<?> result, int attemptNumber) {
        long baseDelay = getBaseDelay(attemptNumber);
        // Jitter is applied after the cap, so its output is not limited by maxDelayMillis.
        if (jitterStrategy != null) {
            baseDelay = jitterStrategy.getDelayMillis(baseDelay);
        }
        log.debug("Using exponential backoff delay: {} ms (attempt {})", baseDelay, attemptNumber);
        // Keeps a jitter result below zero from becoming a negative delay.
        return Math.max(baseDelay, 0L);
    }

    @Override
    public int getMaxAttempts() {
        return maxAttempts;
    }

    /**
     * With base 100 and max 1000, attempts 1 to 4 give 100, 200, 400 and 800; attempt 5 computes
     * 1600, which is capped to 1000.
     */
    protected long getBaseDelay(int attemptNumber) {
        // Doubles the base delay with each attempt, capped at maxDelayMillis
        long exponentialDelay = baseDelayMillis * (1L << (attemptNumber - 1));
        return Math.min(exponentialDelay, maxDelayMillis);
    }
}
