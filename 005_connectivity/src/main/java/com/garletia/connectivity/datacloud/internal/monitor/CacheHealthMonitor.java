package com.garletia.connectivity.datacloud.internal.monitor;

import com.github.benmanes.caffeine.cache.stats.CacheStats;
import com.garletia.connectivity.datacloud.internal.metrics.ConnectorMetricsService;
import com.garletia.connectivity.datacloud.internal.metrics.MetricName;
import com.garletia.connectivity.datacloud.internal.service.CachingService;
import com.garletia.connectivity.datacloud.internal.service.ServiceProvider;

import lombok.extern.slf4j.Slf4j;

/**
 * Health monitor for cache statistics and performance metrics.
 * Periodically logs cache statistics including hit/miss ratios, load counts,
 * eviction counts, and total requests with recommendations.
 * Emits dedicated "Cache Health" metrics via {@link ConnectorMetricsService}
 * for proactive monitoring and alerting.
 */
@Slf4j
public class CacheHealthMonitor extends AbstractHealthMonitor {

  private static final String HEALTH_CHECK_INTERVAL_PROPERTY = "com.garletia.connectivity.datacloud.caching.healthCheckIntervalSeconds";
  private static final double DEFAULT_HIT_RATE_THRESHOLD = 0.7; // 70%
  private static final double DEFAULT_EVICTION_RATE_THRESHOLD = 0.1; // 10%

  private final CachingService cachingService;

  /**
   * Creates a new CacheHealthMonitor with a default name.
   */
  public CacheHealthMonitor(String connectorName) {
    super(connectorName, "CacheHealthMonitor");
    this.cachingService = ServiceProvider.getCachingService(connectorName);
  }

  @Override
  protected void doHealthCheck() {
    // One immutable snapshot feeds the report, the metrics and the analysis, so all three describe
    // the same counts even while the cache keeps serving requests.
    CacheStats stats = cachingService.getCacheStats();

    // Log comprehensive cache statistics
    logCacheHealthReport(stats);

    // Emit dedicated Cache Health metrics to ConnectorMetricsService
    emitCacheHealthMetrics(stats);

    // Generate recommendations
    analyzeCacheMetrics(stats);
  }

  /**
   * Emits dedicated "Cache Health" metrics to {@link ConnectorMetricsService}.
   * Reports hit count, miss count, eviction count, request count, and load count
   * with the appropriate health classification tags.
   *
   * @param stats the current cache statistics
   */
  private void emitCacheHealthMetrics(CacheStats stats) {
    String healthStatus = determineHealthStatus(stats);

    // The status is computed once per check, so all five counters in one check carry the same
    // status tag.
    ConnectorMetricsService.updateCounter(MetricName.CACHE_HEALTH, stats.requestCount(),
                                          "metric_type", "requests", "status", healthStatus);
    ConnectorMetricsService.updateCounter(MetricName.CACHE_HEALTH, stats.hitCount(),
                                          "metric_type", "hits", "status", healthStatus);
    ConnectorMetricsService.updateCounter(MetricName.CACHE_HEALTH, stats.missCount(),
                                          "metric_type", "misses", "status", healthStatus);
    ConnectorMetricsService.updateCounter(MetricName.CACHE_HEALTH, stats.evictionCount(),
                                          "metric_type", "evictions", "status", healthStatus);
    ConnectorMetricsService.updateCounter(MetricName.CACHE_HEALTH, stats.loadCount(),
                                          "metric_type", "loads", "status", healthStatus);
  }

  /**
   * Determines the overall health status of the cache based on hit rate and
   * eviction rate thresholds.
   *
   * @param stats the current cache statistics
   * @return "healthy" or "warning"
   */
  private String determineHealthStatus(CacheStats stats) {
    // An idle cache with no requests counts as healthy rather than being flagged for a low hit
    // rate.
    if (stats.requestCount() == 0) {
      return "healthy";
    }

    double hitRate = stats.hitRate();
    long evictionCount = stats.evictionCount();
    long requestCount = stats.requestCount();
    double evictionRate = requestCount > 0 ? (double) evictionCount / requestCount : 0;

    // Either condition alone gives "warning". With 1000 requests and 650 hits, 0.65 < 0.7. With
    // 1000 requests and 150 evictions, 0.15 > 0.1.
    if (hitRate < DEFAULT_HIT_RATE_THRESHOLD || evictionRate > DEFAULT_EVICTION_RATE_THRESHOLD) {
      return "warning";
    }

    return "healthy";
  }

  /**
   * Logs a comprehensive cache health report with all key metrics.
   */
  private void logCacheHealthReport(CacheStats stats) {
    // totalLoadTime is a long in nanoseconds, so integer division truncates to whole milliseconds.
    // averageLoadPenalty is a double, so 2_500_000 ns prints as 2.5 ms.
    log.info("Cache health report for connector '{}': " + "requests={}, hits={}, misses={}, hitRate={}%, "
        + "evictions={}, loadCount={}, loadTime={}ms, averageLoadTime={}ms",
             connectorName,
             stats.requestCount(),
             stats.hitCount(),
             stats.missCount(),
             stats.hitRate() * 100,
             stats.evictionCount(),
             stats.loadCount(),
             stats.totalLoadTime() / 1_000_000,
             stats.averageLoadPenalty() / 1_000_000); // averageLoadPenalty is the average load time in nanoseconds
  }

  /**
   * Analyzes cache metrics and logs recommendations.
   */
  private void analyzeCacheMetrics(CacheStats stats) {
    try {
      // This call sits inside the try, so if it fails only the recommendations are lost. The
      // report and metrics have already been emitted.
      long maxCacheSize = cachingService.getMaxCacheSize();

      // Analyze hit rate
      analyzeHitRate(stats);

      // Analyze eviction rate
      analyzeEvictionRate(stats, maxCacheSize);

      // Analyze load performance
      analyzeLoadPerformance(stats);

      // Analyze request patterns
      analyzeRequestPatterns(stats);

    } catch (Exception e) {
      // Only the message is logged, without the stack trace. A failure here never ends the health
      // check.
      log.warn("Could not analyze cache metrics for recommendations: {}", e.getMessage());
    }
  }

  /**
   * Analyzes hit rate and provides recommendations.
   */
  private void analyzeHitRate(CacheStats stats) {
    double hitRate = stats.hitRate();
    double threshold = DEFAULT_HIT_RATE_THRESHOLD;

    // With no requests, nothing is logged about the hit rate.
    if (stats.requestCount() > 0) {
      if (hitRate < threshold) {
        log.warn(
                 "Cache hit rate ({}%) is below threshold ({}%) for connector '{}'. "
                     + "Consider increasing cache size or adjusting expiration time. "
                     + "Total requests: {}, hits: {}, misses: {}",
                 hitRate * 100,
                 threshold * 100,
                 connectorName,
                 stats.requestCount(),
                 stats.hitCount(),
                 stats.missCount());
      } else {
        log.info("Cache hit rate ({}%) is healthy for connector '{}'", hitRate * 100, connectorName);
      }
    }
  }

  /**
   * Analyzes eviction rate and provides recommendations.
   */
  private void analyzeEvictionRate(CacheStats stats, long maxCacheSize) {
    long evictionCount = stats.evictionCount();
    long requestCount = stats.requestCount();

    // Eviction rate is evictions per request, not per entry, and can exceed 1. For example, 50
    // evictions over 400 requests gives 0.125, which is above the 10% threshold.
    if (evictionCount > 0 && requestCount > 0) {
      double evictionRate = (double) evictionCount / requestCount;
      double threshold = DEFAULT_EVICTION_RATE_THRESHOLD;

      if (evictionRate > threshold) {
        log.warn(
                 "Cache eviction rate ({}%) is above threshold ({}%) for connector '{}'. "
                     + "Consider increasing cache size from current maximum of {}. "
                     + "Evictions: {}, Requests: {}",
                 evictionRate * 100,
                 threshold * 100,
                 connectorName,
                 maxCacheSize,
                 evictionCount,
                 requestCount);
      } else {
        log.info("Cache eviction rate ({}%) is acceptable for connector '{}'", evictionRate * 100, connectorName);
      }
    }
  }

  /**
   * Analyzes load performance and provides recommendations.
   */
  private void analyzeLoadPerformance(CacheStats stats) {
    if (stats.loadCount() > 0) {
      // averageLoadPenalty is in nanoseconds. For example, 1_500_000_000 ns becomes 1500 ms, which
      // crosses the 1000 ms warning line.
      double averageLoadTimeMs = stats.averageLoadPenalty() / 1_000_000;

      if (averageLoadTimeMs > 1000) { // If average load time > 1 second
        log.warn(
                 "Cache average load time ({}ms) is high for connector '{}'. "
                     + "Consider optimizing the cache loader function. Load count: {}",
                 averageLoadTimeMs,
                 connectorName,
                 stats.loadCount());
      } else {
        log.info("Cache load performance is good for connector '{}': average load time {}ms",
                 connectorName,
                 averageLoadTimeMs);
      }
    }
  }

  /**
   * Analyzes request patterns and provides usage insights.
   */
  private void analyzeRequestPatterns(CacheStats stats) {
    long totalRequests = stats.requestCount();

    // Smaller totals are skipped, so low-traffic connectors don't log this summary on every check.
    if (totalRequests > 1000) { // Only log for significant usage
      // This is the miss rate, misses divided by requests.
      double requestRatio = stats.missRate();

      log.info("Cache usage summary for connector '{}': " + "{} total requests, {}% miss rate, {} evictions",
               connectorName,
               totalRequests,
               requestRatio * 100,
               stats.evictionCount());
    }
  }

  @Override
  protected String getHealthCheckIntervalProperty() {
    return HEALTH_CHECK_INTERVAL_PROPERTY;
  }

  @Override
  protected String getMonitorTypeName() {
    return "Cache";
  }
}
