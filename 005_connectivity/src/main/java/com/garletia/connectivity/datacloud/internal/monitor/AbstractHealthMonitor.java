package com.garletia.connectivity.datacloud.internal.monitor;

import static java.lang.Thread.currentThread;
import static java.util.concurrent.Executors.newSingleThreadScheduledExecutor;
import static java.util.concurrent.TimeUnit.SECONDS;

import com.garletia.connectivity.datacloud.internal.utils.HierarchicalPropertyResolver;
import com.salesforce.dataconnectors.api.context.ContextHelper;

import java.util.Locale;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Abstract base class for health monitoring components.
 * <p>
 * Provides common infrastructure for scheduled health monitoring including:
 * <ul>
 *   <li>Lifecycle management (start/stop monitoring)</li>
 *   <li>Configurable scheduling intervals</li>
 *   <li>Daemon thread pool management</li>
 *   <li>Thread-safe state management</li>
 *   <li>Graceful error handling</li>
 * </ul>
 * </p>
 */
@Slf4j
public abstract class AbstractHealthMonitor {

    /**
     * Default interval for periodic health checks (300 seconds = 5 minutes).
     */
    protected static final long DEFAULT_HEALTH_CHECK_INTERVAL_SECONDS = 300L;

    /** The minimum interval for health checks to avoid excessive overhead. **/
    protected static final long MINIMUM_HEALTH_CHECK_INTERVAL_SECONDS = 30L;

    /**
     * Scheduled executor service for periodic health checks.
     */
    protected final ScheduledExecutorService healthCheckScheduler;

    /**
     * Used both in the scheduler thread name and as the scope for the interval config lookup.
     */
    protected final String connectorName;

    /**
     * Thread-safe flag indicating whether health monitoring is currently active.
     */
    protected final AtomicBoolean isMonitoring = new AtomicBoolean(false);

    /**
     * Reference to the scheduled health check task for lifecycle management.
     */
    protected final AtomicReference<@Nullable ScheduledFuture<?>> healthCheckTask = new AtomicReference<>();

    /**
     * Creates a new health monitor with a single daemon scheduler thread.
     * @param monitorType the type of monitor for thread naming
     */
    protected AbstractHealthMonitor(String connectorName, String monitorType) {
        this.connectorName = connectorName;

        // Use connector services context aware executor wrapper
        this.healthCheckScheduler = ContextHelper
            .getContextAwareExecutorProvider()
            .wrapScheduledExecutorServiceWithContext(
                newSingleThreadScheduledExecutor(r -> {
                    // A single thread means checks never overlap. For example, monitor type
                    // "cache" with connector "c1" gives a thread named "cache-c1".
                    Thread thread = new Thread(r, monitorType + "-" + connectorName);
                    thread.setDaemon(true); // Daemon thread to avoid blocking application shutdown
                    thread.setPriority(Thread.MIN_PRIORITY); // Low priority to minimize impact
                    return thread;
                })
            );
    }

    /**
     * Starts health monitoring by scheduling periodic health checks.
     * <p>
     * If monitoring is already active, this method has no effect. The interval
     * is read from the connector config property returned by
     * {@link #getHealthCheckIntervalProperty()}, falling back to the default.
     * </p>
     */
    public void startMonitoring() {
        startMonitoring(getConfiguredHealthCheckInterval());
    }

    /**
     * Starts health monitoring with the given interval, raised to the minimum if lower.
     *
     * @param intervalSeconds the interval for periodic health checks in seconds
     */
    private void startMonitoring(long intervalSeconds) {
        // Only the caller that flips the flag schedules the task; a concurrent or repeated call
        // just logs.
        if (isMonitoring.compareAndSet(false, true)) {
            // For example, a configured 10 becomes 30 with a warning, while 300 stays 300.
            var validatedInterval = Math.max(intervalSeconds, MINIMUM_HEALTH_CHECK_INTERVAL_SECONDS);
            if (validatedInterval != intervalSeconds) {
                log.warn("{} health check interval adjusted from {} to {} seconds (minimum allowed)",
                         getMonitorTypeName(), intervalSeconds, validatedInterval);
            }
            // The first check runs one full interval after start, not immediately. With a fixed
            // delay, each check starts that long after the previous one finishes, so a slow check
            // pushes later ones back.
            log.info("Starting {} health monitoring for connector '{}' with interval of {} seconds",
                     getMonitorTypeName().toLowerCase(Locale.ROOT), connectorName, validatedInterval);

            // Schedule recurring health checks with fixed delay
            healthCheckTask.set(healthCheckScheduler.scheduleWithFixedDelay(
                this::performHealthCheck,
                validatedInterval, // Initial delay
                validatedInterval, // Fixed delay between executions
                TimeUnit.SECONDS
            ));
        } else {
            log.debug("{} health monitoring is already running for connector '{}'", getMonitorTypeName(), connectorName);
        }
    }

    /**
     * Stops health monitoring gracefully.
     * <p>
     * This method:
     * <ul>
     *   <li>Cancels the scheduled health check task</li>
     *   <li>Gracefully shuts down the scheduler executor</li>
     *   <li>Waits briefly for orderly shutdown</li>
     * </ul>
     * </p>
     */
    public void stopMonitoring() {
        // Only a running monitor is stopped. The scheduler is final and is shut down here, never
        // recreated, so this instance schedules no further checks after stopping.
        if (isMonitoring.compareAndSet(true, false)) {
            log.info("Stopping {} health monitoring for connector '{}'", getMonitorTypeName().toLowerCase(Locale.ROOT), connectorName);

            // Cancel the scheduled health check task if it's running
            var task = healthCheckTask.get();
            // cancel(false) lets a check already in progress finish, bounded by the five-second
            // wait below.
            if (task != null && !task.isCancelled()) {
                task.cancel(false); // Don't interrupt if already running
            }

            // Initiate graceful shutdown of the scheduler
            healthCheckScheduler.shutdown();
            try {
                // Give the scheduler a brief moment to finish cleanup
                if (!healthCheckScheduler.awaitTermination(5, SECONDS)) {
                    log.warn("{} health check scheduler did not terminate gracefully within 5 seconds for connector '{}'",
                              getMonitorTypeName(), connectorName);
                    // Interrupts a check still running after the wait lapsed.
                    healthCheckScheduler.shutdownNow();
                }
            } catch (InterruptedException e) {
                // Restores the interrupt status so the caller can still see the interruption.
                currentThread().interrupt();
                log.warn("Interrupted while waiting for {} health check scheduler termination for connector '{}'",
                         getMonitorTypeName().toLowerCase(Locale.ROOT), connectorName);
                healthCheckScheduler.shutdownNow();
            }
        }
    }

    /**
     * Performs a health check by calling the implementation-specific logic.
     * <p>
     * This method is called periodically by the scheduler and wraps the actual
     * health check implementation with error handling to ensure monitoring continues.
     * </p>
     */
    public void performHealthCheck() {
        // The catch is needed because a scheduleWithFixedDelay task that throws has all its later
        // runs suppressed. Errors are not caught and still end the schedule.
        try {
            log.debug("Performing {} health check for connector '{}'", getMonitorTypeName().toLowerCase(Locale.ROOT), connectorName);
            doHealthCheck();
        } catch (Exception e) {
            log.warn("Error occurred during {} health check for connector '{}': {}", getMonitorTypeName().toLowerCase(Locale.ROOT), connectorName, e.getMessage(), e);
            // Don't rethrow - continue monitoring despite individual check failures
        }
    }

    /**
     * Checks if health monitoring is currently active.
     *
     * @return {@code true} if monitoring is running, {@code false} otherwise
     */
    public boolean isMonitoring() {
        return isMonitoring.get();
    }

    /**
     * Reads the health-check interval (seconds) from the connector config using
     * {@link #getHealthCheckIntervalProperty()}. Missing, malformed, or
     * non-positive values fall back to {@link #DEFAULT_HEALTH_CHECK_INTERVAL_SECONDS}.
     * <p>
     * Values below {@link #MINIMUM_HEALTH_CHECK_INTERVAL_SECONDS} are <em>not</em>
     * rejected here — {@link #startMonitoring(long)} clamps them upward and emits a warning so
     * the misconfiguration is visible in the log stream.
     * </p>
     *
     * @return the configured interval in seconds, ready for {@link #startMonitoring(long)}
     */
    private long getConfiguredHealthCheckInterval() {
        try {
            var value = HierarchicalPropertyResolver.getConfigValue(getHealthCheckIntervalProperty(), connectorName);
            // An unset property gives 300.
            if (value == null) {
                return DEFAULT_HEALTH_CHECK_INTERVAL_SECONDS;
            }

            // "abc" throws NumberFormatException and gives a warning and 300. "0" or "-5" give 300
            // without a warning. "10" passes through here and is raised to 30 by startMonitoring.
            long interval = Long.parseLong(value);
            if (interval <= 0) {
                return DEFAULT_HEALTH_CHECK_INTERVAL_SECONDS;
            }

            return interval;
        } catch (NumberFormatException e) {
            log.warn("Invalid value for property {}, using default: {}", getHealthCheckIntervalProperty(), DEFAULT_HEALTH_CHECK_INTERVAL_SECONDS);
            return DEFAULT_HEALTH_CHECK_INTERVAL_SECONDS;
        }
    }

    /**
     * Performs the actual health check logic specific to the implementation.
     * <p>
     * This method should contain the collection of metrics and optional publishing logic specific to each monitor type.
     * </p>
     */
    protected abstract void doHealthCheck();

    /**
     * Returns the fully-qualified connector config field name that controls
     * the cadence of this monitor's health checks
     *
     * @return the config field name, non-null
     */
    protected abstract String getHealthCheckIntervalProperty();

    /**
     * Returns the display name of this monitor type for logging purposes.
     *
     * @return the monitor type name
     */
    protected abstract String getMonitorTypeName();
}
