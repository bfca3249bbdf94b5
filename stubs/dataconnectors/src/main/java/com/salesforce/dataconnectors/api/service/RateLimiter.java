/*
 * Stand-in for the data cloud connector host API:  rate limiting offered by the host. Written from the project's callers
 * (005, 011).
 */
package com.salesforce.dataconnectors.api.service;

import java.util.concurrent.TimeUnit;

public final class RateLimiter {

    private RateLimiter() {
    }

    /**
     * Unit of the interval a rate is counted over.
     */
    public enum RateIntervalUnit {
        SECONDS,
        MINUTES,
        HOURS
    }

    /**
     * Named rate limiters: a rate is set per key, then permits are taken from it.
     */
    public interface RateLimiterService {

        void setOrUpdateRate(String key, long rate, long interval, RateIntervalUnit intervalUnit);

        /**
         * Takes {@code permits} from the limiter named {@code key}, waiting at most the timeout; false when they did
         * not come in time.
         */
        boolean tryAcquire(String key, long permits, long timeout, TimeUnit timeoutUnit);
    }
}
