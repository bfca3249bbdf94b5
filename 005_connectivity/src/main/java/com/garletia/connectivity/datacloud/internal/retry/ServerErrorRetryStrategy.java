package com.garletia.connectivity.datacloud.internal.retry;

import com.garletia.connectivity.datacloud.internal.retry.jitter.JitterStrategy;

import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Retry strategy for server errors (SERVER_ERROR and RETRY error types).
 * This strategy uses exponential backoff with optional jitter.
 */
@Slf4j
public class ServerErrorRetryStrategy extends ExponentialBackoffRetryStrategy {

    /**
     * Constructor for server error retry strategy with custom parameters
     *
     * @param maxAttempts Maximum number of retry attempts
     * @param baseDelayMillis Initial delay before first retry in milliseconds
     * @param maxDelayMillis Maximum delay cap in milliseconds
     * @param jitterStrategy Strategy for applying jitter to delay calculations (can be null)
     */
    public ServerErrorRetryStrategy(
            int maxAttempts,
            long baseDelayMillis,
            long maxDelayMillis,
            @Nullable JitterStrategy jitterStrategy) {
        // Matches the SERVER_ERROR and RETRY error types. In the default configuration,
        // ThrottlingRetryStrategy also takes RETRY and is checked earlier, so this strategy sees
        // RETRY only after throttling declines it.
        super(Set.of("SERVER_ERROR", "RETRY"), maxAttempts, baseDelayMillis, maxDelayMillis, jitterStrategy);
    }
}
