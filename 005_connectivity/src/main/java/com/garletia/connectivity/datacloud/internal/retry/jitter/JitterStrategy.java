package com.garletia.connectivity.datacloud.internal.retry.jitter;

/**
 * Interface for calculating jitter delays to add randomness to retry timing.
 *
 * <p>Jitter strategies help prevent thundering herd problems in distributed systems
 * by randomizing retry intervals.</p>
 *
 * @see RandomFactorStrategy
 */
@FunctionalInterface
public interface JitterStrategy {

    /**
     * Calculates the delay to apply based on the given base delay, with jitter added.
     *
     * @param baseDelayMs the base delay in milliseconds to add jitter to
     * @return the delay in milliseconds with jitter applied
     */
    long getDelayMillis(long baseDelayMs);
}
