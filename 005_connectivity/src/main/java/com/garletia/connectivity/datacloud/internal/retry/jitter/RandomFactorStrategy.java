package com.garletia.connectivity.datacloud.internal.retry.jitter;

import java.util.concurrent.ThreadLocalRandom;

import lombok.extern.slf4j.Slf4j;

/**
 * Jitter strategy that adds a random delay based on a factor of the base delay.
 *
 * <p>This strategy applies a random factor between 0 and the configured jitterFactor,
 * then adds the result to the base delay. The jitterFactor should be between 0.0 and 1.0.</p>
 */
@Slf4j
public class RandomFactorStrategy implements JitterStrategy {

    private final double jitterFactor;

    /**
     * Creates a jitter strategy with the specified jitter factor.
     *
     * @param jitterFactor the maximum factor of the base delay to use as jitter (0.0 to 1.0)
     *                     Values outside this range will be clamped
     */
    public RandomFactorStrategy(double jitterFactor) {
        // NaN survives this clamp but fails the > 0 check below, so it behaves as a factor of 0.
        this.jitterFactor = Math.max(0, Math.min(1.0, jitterFactor));
    }

    /**
     * Calculates a delay based on the jitter factor of the original base delay.
     *
     * @param baseDelayMs the original base delay in milliseconds
     * @return the randomized delay in milliseconds with jitter applied
     */
    @Override
    public long getDelayMillis(long baseDelayMs) {
        // A factor of 0, or a zero or negative base delay, returns the base delay unchanged.
        if (jitterFactor > 0 && baseDelayMs > 0) {
            double jitter = ThreadLocalRandom.current().nextDouble() * jitterFactor;
            // Truncates toward zero, so the result lies in [base, base * (1 + factor)). Example:
            // base 1000, factor 0.5, random 0.4 gives jitter 0.2, 200 ms added, 1200 returned.
            long jitterAmount = (long) (baseDelayMs * jitter);
            baseDelayMs += jitterAmount;
            log.debug("Applied jitter: {} ms (factor: {})", jitterAmount, jitterFactor);
        }

        return baseDelayMs;
    }

    /**
     * Two jitter strategies are equal if they have the same jitter factor.
     */
    @Override
    public boolean equals(Object o) {
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        RandomFactorStrategy that = (RandomFactorStrategy) o;
        return this.jitterFactor == that.jitterFactor;
    }

    /**
     * Hash code based on the jitter factor.
     */
    @Override
    public int hashCode() {
        return Double.hashCode(jitterFactor);
    }
}
