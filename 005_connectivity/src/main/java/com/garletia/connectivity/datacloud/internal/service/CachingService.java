package com.garletia.connectivity.datacloud.internal.service;

import com.github.benmanes.caffeine.cache.stats.CacheStats;

import java.util.function.UnaryOperator;

/**
 * Defines the contract for a caching service that provides basic caching operations.
 * <p>
 * This service manages a cache with configurable size limits and eviction policies,
 * supporting operations for storing, retrieving, and invalidating cached values.
 * </p>
 */
public interface CachingService {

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
    String getCachedValue(String key, UnaryOperator<String> computeFunction);

    /**
     * Invalidates all entries from the cache.
     * <p>
     * This operation removes all cached entries, resetting the cache to an empty state.
     * </p>
     */
    void clearCache();

    /**
     * Invalidates a specific entry from the cache.
     *
     * @param key The key to invalidate from the cache.
     */
    void invalidate(String key);

    /**
     * Retrieves the maximum cache size configuration.
     *
     * @return The maximum number of entries the cache can hold.
     */
    long getMaxCacheSize();

    /**
     * Retrieves statistics about cache performance.
     * <p>
     * The statistics include metrics such as hit count, miss count, eviction count,
     * load success count, load failure count, and other relevant performance indicators.
     * </p>
     *
     * @return CacheStats object containing cache performance metrics.
     */
    CacheStats getCacheStats();
}
