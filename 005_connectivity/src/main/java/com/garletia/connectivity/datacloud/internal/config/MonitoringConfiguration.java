package com.garletia.connectivity.datacloud.internal.config;

import com.garletia.connectivity.datacloud.internal.context.ExecutionContext;
import com.garletia.connectivity.datacloud.internal.monitor.CacheHealthMonitor;
import com.garletia.connectivity.datacloud.internal.monitor.ThreadPoolHealthMonitor;
import com.garletia.connectivity.datacloud.internal.utils.FeatureGates;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Centralized configuration for monitoring thread pool and cache metrics.
 *
 * The monitoring is controlled by simple boolean checks of the execution context feature gates.
 *
 * <p>Monitoring behavior:</p>
 * <ul>
 *   <li>When a setting is enabled and monitoring is not running, monitoring is started</li>
 *   <li>When a setting is disabled and monitoring is running, monitoring is stopped</li>
 *   <li>When a setting doesn't change, no action is taken</li>
 * </ul>
 */
@Slf4j
public class MonitoringConfiguration {

    // Lazily initialized singleton monitor instances
    private static final AtomicReference<@Nullable ThreadPoolHealthMonitor> THREAD_POOL_HEALTH_MONITOR_REFERENCE = new AtomicReference<>();
    private static final AtomicReference<@Nullable CacheHealthMonitor> CACHE_HEALTH_MONITOR_REFERENCE = new AtomicReference<>();

    /**
     * Prevent instantiation - this is a utility class with static methods only.
     */
    private MonitoringConfiguration() {
    }

    /**
     * Checks monitoring settings and starts/stops thread pool and cache monitoring accordingly.
     *
     * @param connectorName the connector name passed to the monitors
     */
    public static void checkAndRefresh(String connectorName) {
        // Refresh thread pool and cache monitoring gates
        ExecutionContext.refreshGateValues(List.of(
                FeatureGates.THREAD_POOL_MONITORING_ENABLED,
                FeatureGates.CACHE_MONITORING_ENABLED
        ));

        // Gates are refreshed before either check, so both checks read the same fresh values. Each
        // check starts or stops its own monitor independently.
        checkThreadPoolMonitoring(connectorName);
        checkCacheMonitoring(connectorName);
    }

    /**
     * The monitor is static and built once, using the connectorName of the first call that finds
     * the gate enabled. Later calls with another name reuse that instance.
     */
    private static void checkThreadPoolMonitoring(String connectorName) {
        if (ExecutionContext.getGateValue(FeatureGates.THREAD_POOL_MONITORING_ENABLED)) {
            // Get or create monitor instance
            ThreadPoolHealthMonitor monitor = THREAD_POOL_HEALTH_MONITOR_REFERENCE.updateAndGet(current ->
                    current != null ? current : new ThreadPoolHealthMonitor(connectorName)
            );

            // Start monitoring if not already running
            if (monitor != null && !monitor.isMonitoring()) {
                monitor.startMonitoring();
            }
        } else {
            // Get monitor instance and stop monitoring if running
            ThreadPoolHealthMonitor monitor = THREAD_POOL_HEALTH_MONITOR_REFERENCE.get();

            // A disabled gate never creates a monitor; it only stops one that is running. The
            // instance is kept, so re-enabling restarts that same monitor.
            if (monitor != null && monitor.isMonitoring()) {
                monitor.stopMonitoring();
            }
        }
    }

    /**
     * Follows the same create-once, start-if-idle, stop-if-running rules as the thread pool check,
     * using its own static reference.
     */
    private static void checkCacheMonitoring(String connectorName) {
        if (ExecutionContext.getGateValue(FeatureGates.CACHE_MONITORING_ENABLED)) {
            // Get or create monitor instance
            CacheHealthMonitor monitor = CACHE_HEALTH_MONITOR_REFERENCE.updateAndGet(current ->
                    current != null ? current : new CacheHealthMonitor(connectorName)
            );

            // Start monitoring if not already running
            if (monitor != null && !monitor.isMonitoring()) {
                monitor.startMonitoring();
            }
        } else {
            // Get monitor instance and stop monitoring if running
            CacheHealthMonitor monitor = CACHE_HEALTH_MONITOR_REFERENCE.get();

            if (monitor != null && monitor.isMonitoring()) {
                monitor.stopMonitoring();
            }
        }
    }
}
