package com.garletia.connectivity.datacloud.internal.service;

import com.github.benmanes.caffeine.cache.Cache;
import com.github.benmanes.caffeine.cache.Caffeine;
import com.github.benmanes.caffeine.cache.stats.CacheStats;
import com.garletia.connectivity.datacloud.internal.utils.HierarchicalPropertyResolver;

import java.util.concurrent.TimeUnit;
import java.util.function.UnaryOperator;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.StringUtils;

/**
 * Provides caching functionality for a specific connector instance.
 * <p>
 * This class manages a cache with configurable size limits and eviction policies,
 * supporting operations for storing, retrieving, and invalidating cached values.
 * Each connector instance gets its own dedicated cache to prevent cross-connector interference.
 * </p>
 */
@Slf4j
final class ConnectorCachingService implements CachingService {

    public static final String MAX_CACHE_SIZE_PROPERTY = "com.garletia.connectivity.datacloud.caching.maximumCacheSize";

    public static final String CACHE_EXPIRE_AFTER_MINUTES_PROPERTY = "com.garletia.connectivity.datacloud.caching.expireAfterMinutes";

    public static final long DEFAULT_MAX_CACHE_SIZE = 5000L;

    public static final long DEFAULT_CACHE_EXPIRE_AFTER_MINUTES = 30L;

    @Getter
    private final long maxCacheSize;

    private final long cacheExpireAfterMinutes;

    private final Cache<String, String> cache;

    private final String connectorName;

    /**
     * Constructs a ConnectorCachingService with configuration properties for a specific connector.
     *
     * @param connectorName The name/identifier of the connector for per-connector configuration.
     */
    ConnectorCachingService(String connectorName) {
        // Must be set before the two parseConfigValue calls, which read this.connectorName for the
        // per-connector lookup.
        this.connectorName = connectorName;

        // Parse and validate configuration properties
        this.maxCacheSize = parseConfigValue(MAX_CACHE_SIZE_PROPERTY, DEFAULT_MAX_CACHE_SIZE);
        // Both limits must be parsed before buildCache, which reads these fields.
        this.cacheExpireAfterMinutes = parseConfigValue(CACHE_EXPIRE_AFTER_MINUTES_PROPERTY, DEFAULT_CACHE_EXPIRE_AFTER_MINUTES);

        // Initialize the cache with the configured parameters
        this.cache = buildCache();
    }

    /**
     * Parses a numeric configuration value along with validation and default fallback.
     *
     * @param propertyName The name of the property to be parsed.
     * @param defaultValue The default value if configuration is missing or invalid.
     * @return The parsed configuration value or the default if parsing fails.
     */
    private long parseConfigValue(String propertyName, long defaultValue) {
        // Absent, unparsable, zero and negative values all fall back to the default. For example,
        // "0" or "abc" yields the default. Only NumberFormatException is caught; anything else
        // thrown by the resolver propagates out of the constructor.
        try {
            final String value = HierarchicalPropertyResolver.getConfigValue(propertyName, this.connectorName);
            if (value == null) {
                return defaultValue;
            }

            final long parsedValue = Long.parseLong(value);
            if (parsedValue <= 0) {
                return defaultValue;
            }

            return parsedValue;
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    /**
     * Builds and configures a cache with the specified properties.
     *
     * @return A cache instance configured with the set parameters.
     */
    private Cache<String, String> buildCache() {
        // Log cache configuration only when initializing (infrequent operation)
        log.info("Building cache with configuration: maxSize={}, expireAfterAccess={}min", maxCacheSize, cacheExpireAfterMinutes);
        // maximumSize counts entries. expireAfterAccess restarts the timer on every read and
        // write. recordStats is needed for getCacheStats to report counts other than zero.
        return Caffeine.newBuilder()
                .maximumSize(maxCacheSize)
                .expireAfterAccess(cacheExpireAfterMinutes, TimeUnit.MINUTES)
                .recordStats()
                .build();
    }

    /**
     * Retrieves a value from the cache for the given key, computing it if absent.
     * <p>
     * If the key is empty, the key itself is returned.
     * If the value is not present in the cache, the provided compute function is applied.
     * </p>
     *
     * @param key The key to retrieve from the cache.
     * @param computeFunction A function to compute the value if not present in the cache.
     * @return The cached value (or computed value if not present).
     */
    @Override
    public String getCachedValue(String key, UnaryOperator<String> computeFunction) {
        // The empty key never reaches the cache or computeFunction, and "" is returned as is. A
        // null key throws NullPointerException here.
        if (key.isEmpty()) {
            return key;
        }

        log.debug("Getting cached value for key: {}", key);
        // Caffeine calls computeFunction with the key, at most once per absent key, and blocks
        // other callers for that key. If it returns null, nothing is stored and null is returned.
        // Its exceptions propagate to the caller.
        return cache.get(key, computeFunction);
    }

    /**
     * Invalidates all entries from the cache.
     * <p>
     * This operation removes all cached entries, resetting the cache to an empty state.
     * </p>
     */
    @Override
    public void clearCache() {
        cache.invalidateAll();
    }

    /**
     * Invalidates a specific entry from the cache.
     *
     * @param key The key to invalidate from the cache.
     */
    @Override
    public void invalidate(final String key) {
        // Null, empty and whitespace-only keys are ignored.
        if (StringUtils.isBlank(key)) {
            return;
        }

        log.debug("Removing {} from cache", key);
        cache.invalidate(key);
    }

    /**
     * Retrieves statistics about cache performance.
     * <p>
     * The statistics include metrics such as hit count, miss count, eviction count,
     * load success count, load failure count, and other relevant performance indicators.
     * </p>
     *
     * @return CacheStats object containing cache performance metrics.
     */
    @Override
    public CacheStats getCacheStats() {
        return cache.stats();
    }
}
