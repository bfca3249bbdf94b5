package com.garletia.connectivity.datacloud.internal.retry;

import com.garletia.connectivity.datacloud.internal.ratelimiter.RateLimitHeaders;
import com.garletia.connectivity.datacloud.internal.retry.jitter.JitterStrategy;
import com.garletia.connectivity.linkweave.api.model.operation.OperationResult;

import java.util.Map;
import java.util.Set;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Retry strategy for throttling errors (THROTTLING and RETRY error types).
 * This strategy honors a server-provided retry delay when available and falls back to
 * exponential backoff with jitter otherwise.
 */
@Slf4j
public class ThrottlingRetryStrategy extends ExponentialBackoffRetryStrategy {

    /**
     * Constructor for throttling retry strategy
     * 
     * @param maxAttempts Maximum number of retry attempts
     * @param baseDelayMillis Initial delay before first retry in milliseconds
     * @param maxDelayMillis Maximum delay cap in milliseconds
     * @param jitterStrategy Strategy for applying jitter to delay calculations
     */
    public ThrottlingRetryStrategy(int maxAttempts, long baseDelayMillis, long maxDelayMillis, JitterStrategy jitterStrategy) {
        // Matches the THROTTLING and RETRY error types. RETRY is shared with
        // ServerErrorRetryStrategy, and whichever is added first is tried first.
        super(Set.of("THROTTLING", "RETRY"), maxAttempts, baseDelayMillis, maxDelayMillis, jitterStrategy);
    }

    @Override
    public long getDelayMillis(OperationResult<?> result, int attemptNumber) {
        // Check if server provided a Retry-After header
        long delay = super.getBaseDelay(attemptNumber);
        RateLimitHeaders rateLimitHeaders = extractRateLimitHeaders(result);

        // A server-provided Retry-After value replaces the backoff delay completely, and this
        // method does not limit it by maxDelayMillis. Jitter is still applied afterwards, so the
        // actual wait can differ from the header value.
        if (rateLimitHeaders != null && rateLimitHeaders.hasRetryAfter()) {
            // Use server-provided retry delay
            delay = rateLimitHeaders.getRetryDelayMillis();
            log.debug("Using server-provided retry delay: {} ms", delay);
        }

        // Apply jitter if configured
        if (jitterStrategy != null) {
            delay = jitterStrategy.getDelayMillis(delay);
        }

        log.debug("Using backoff delay: {} ms (attempt {})", delay, attemptNumber);

        // Clamps to 0 so that a negative value from the header or the jitter never reaches the
        // caller.
        return Math.max(delay, 0);
    }

    /**
     * Extract rate limit headers from operation result if available
     */
    private static <T> @Nullable RateLimitHeaders extractRateLimitHeaders(OperationResult<T> result) {
        // Only a Map error value can carry rate-limit headers. Any other value yields null, and
        // the exponential backoff delay is used.
        Object errorValue = result.getErrorValue().getValue();
        if (errorValue instanceof Map<?, ?> errorMap) {
            return RateLimitHeaders.from(errorMap);
        }
        return null;
    }
}
