/*
 * Stand-in for the data cloud connector host API:  the host's metrics sink. Tags come as name/value pairs. Written from the
 * project's callers (005).
 */
package com.salesforce.dataconnectors.api.service.metrics;

public interface MetricsService {

    void updateCounter(String name, String... tags);

    void updateCounter(String name, long value, String... tags);

    void updateTimer(String name, long startTime, long endTime, String... tags);

    void updateTimerAndCounter(String name, long startTime, long endTime, String... tags);
}
