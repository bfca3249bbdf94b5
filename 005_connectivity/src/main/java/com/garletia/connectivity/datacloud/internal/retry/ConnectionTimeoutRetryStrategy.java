/*
 * Exponential backoff retry for errors tagged with both CONNECTION_TIMEOUT and RETRY. Validation,
 * delay growth and jitter all come from the base class, and a null jitterStrategy means no jitter.
 */
package com.garletia.connectivity.datacloud.internal.retry;

import com.garletia.connectivity.datacloud.internal.retry.jitter.JitterStrategy;

import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

@Slf4j
public class ConnectionTimeoutRetryStrategy extends ExponentialBackoffRetryStrategy {

    public ConnectionTimeoutRetryStrategy(
            int maxAttempts,
            long baseDelayMillis,
            long maxDelayMillis,
            @Nullable JitterStrategy jitterStrategy) {
        super(
                Set.of("CONNECTION_TIMEOUT", "RETRY"),
                maxAttempts,
                baseDelayMillis,
                maxDelayMillis,
                jitterStrategy);
    }
}
