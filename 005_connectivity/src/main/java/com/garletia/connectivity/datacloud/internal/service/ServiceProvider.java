package com.garletia.connectivity.datacloud.internal.service;

import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

/**
 * Provides connector-specific service implementations for thread pool and caching operations.
 * <p>
 * This service manages dedicated ThreadPoolService and CachingService instances for each connector,
 * ensuring proper isolation and preventing resource conflicts in multi-connector environments.
 * </p>
 */
@Slf4j
public final class ServiceProvider {

    /**
     * Registry of ThreadPoolService instances, one per connector.
     */
    private static final ConcurrentHashMap<String, ThreadPoolService> EXECUTOR_SERVICES = new ConcurrentHashMap<>();

    /**
     * Registry of CachingService instances, one per connector.
     */
    private static final ConcurrentHashMap<String, CachingService> CACHING_SERVICES = new ConcurrentHashMap<>();

    /**
     * Static registry only; not instantiable.
     */
    private ServiceProvider() {}

    /**
     * Returns the ThreadPoolService instance for the specified connector.
     * Creates and registers a new instance if one doesn't exist for this connector.
     *
     * @param connectorName the name of the connector
     * @return the ThreadPoolService for the specified connector
     * @throws IllegalArgumentException if connectorName is null or empty
     */
    public static ThreadPoolService getThreadPoolService(final String connectorName) {
        // Whitespace-only names are rejected, but names are not trimmed, so "a" and " a" get
        // separate pools.
        if (connectorName == null || connectorName.trim().isEmpty()) {
            throw new IllegalArgumentException("Connector name cannot be null or empty");
        }

        // Get existing or create new service instance for this connector
        return EXECUTOR_SERVICES.computeIfAbsent(connectorName, name -> {
            log.info("Creating dedicated ThreadPoolService for connector: {}", name);
            // computeIfAbsent runs this factory at most once per name, so concurrent first callers
            // share one pool. It runs while the map bin is locked and must not call back into
            // EXECUTOR_SERVICES.
            return new ConnectorThreadPoolService(connectorName);
        });
    }

    /**
     * Returns the CachingService instance for the specified connector.
     * Creates and registers a new instance if one doesn't exist for this connector.
     *
     * @param connectorName the name of the connector
     * @return the CachingService for the specified connector
     * @throws IllegalArgumentException if connectorName is null or empty
     */
    public static CachingService getCachingService(final String connectorName) {
        if (connectorName == null || connectorName.trim().isEmpty()) {
            throw new IllegalArgumentException("Connector name cannot be null or empty");
        }

        // Get existing or create new service instance for this connector
        return CACHING_SERVICES.computeIfAbsent(connectorName, name -> {
            log.info("Creating dedicated CachingService for connector: {}", name);
            return new ConnectorCachingService(name);
        });
    }

    /**
     * Shuts down all connector services and releases their resources.
     * <p>
     * This method should be called during application shutdown to properly clean up
     * all registered thread pools and clear all caches.
     * </p>
     */
    public static void shutdownAllServices() {
        // shutdown() stops new submissions but does not wait for queued or running tasks. The cast
        // below holds because only getThreadPoolService adds entries, always as
        // ConnectorThreadPoolService.
        log.info("Shutting down all connector services");

        // Shutdown all thread pool executors
        EXECUTOR_SERVICES.forEach((connectorName, threadPool) -> {
            ((ConnectorThreadPoolService) threadPool).getExecutorService().shutdown();
            log.debug("Shut down ExecutorService for connector: {}", connectorName);
        });

        // A later getThreadPoolService call for the same name builds a fresh pool. Callers still
        // holding the old executor keep a shut-down one.
        EXECUTOR_SERVICES.clear();

        // Clear all caches
        CACHING_SERVICES.forEach((connectorName, cache) -> {
            // Entries are cleared before removal, so callers still holding this instance see an
            // empty cache.
            cache.clearCache();
            log.debug("Cleared cache for connector: {}", connectorName);
        });

        // The next getCachingService call creates a new cache with freshly read configuration.
        CACHING_SERVICES.clear();

        log.info("All connector services have been shut down");
    }
}
