package com.garletia.connectivity.datacloud.internal.monitor;

import com.garletia.connectivity.datacloud.internal.metrics.ConnectorMetricsService;
import com.garletia.connectivity.datacloud.internal.metrics.MetricName;
import com.garletia.connectivity.datacloud.internal.service.ConnectorExecutorService;
import com.garletia.connectivity.datacloud.internal.service.ServiceProvider;

import java.util.concurrent.ThreadPoolExecutor;

import lombok.Getter;
import lombok.extern.slf4j.Slf4j;

/**
 * Health monitor for thread pool statistics and performance metrics.
 * Periodically logs thread pool statistics including active threads,
 * queue depth, and utilization rates. Also provides warnings when
 * the thread pool approaches capacity.
 * Emits dedicated "Thread Pool Health" metrics via {@link ConnectorMetricsService}
 * for proactive monitoring and alerting.
 */
@Slf4j
public class ThreadPoolHealthMonitor extends AbstractHealthMonitor {

  private static final String HEALTH_CHECK_INTERVAL_PROPERTY = "com.garletia.connectivity.datacloud.threadpool.healthCheckIntervalSeconds";
  private static final double HIGH_UTILIZATION_THRESHOLD = 0.8; // 80%
  private static final double CRITICAL_UTILIZATION_THRESHOLD = 0.95; // 95%

  /**
   * Creates a new ThreadPoolHealthMonitor with a default name.
   */
  public ThreadPoolHealthMonitor(String connectorName) {
    super(connectorName, "ThreadPoolHealthMonitor");
  }

  @Override
  protected void doHealthCheck() {
    // getExecutorService must return a ConnectorExecutorService, otherwise this cast throws
    // ClassCastException.
    ConnectorExecutorService executorService = (ConnectorExecutorService) ServiceProvider
        .getThreadPoolService(connectorName).getExecutorService();
    ThreadPoolExecutor threadPool = executorService.getThreadPoolExecutor();

    // A null executor means nothing is measurable, so no metrics are emitted for this check.
    if (threadPool == null) {
      log.warn("Executor service is not a ThreadPoolExecutor, skipping health check");
      return;
    }

    // One snapshot drives both the emitted tags and the log level, so they always agree.
    ThreadPoolMetrics metrics = new ThreadPoolMetrics(threadPool);

    // Emit dedicated Thread Pool Health metrics to ConnectorMetricsService
    emitThreadPoolMetrics(metrics);

    // Log metrics
    if (metrics.isCriticalUtilization()) {
      log.warn("CRITICAL: Thread pool at critical capacity - {}", metrics);
    } else if (metrics.isHighUtilization()) {
      log.warn("WARNING: Thread pool approaching capacity - {}", metrics);
    } else {
      log.info("Thread pool metrics - {}", metrics);
    }
  }

  /**
   * Emits dedicated "Thread Pool Health" metrics to {@link ConnectorMetricsService}.
   * Reports active threads, pool size, max pool size, queue size, and completed task
   * count with the appropriate health classification tags.
   *
   * @param metrics the current thread pool metrics
   */
  private void emitThreadPoolMetrics(ThreadPoolMetrics metrics) {
    // The same critical-before-high order as the logging, for the same reason.
    String healthStatus = metrics.isCriticalUtilization() ? "critical"
        : metrics.isHighUtilization() ? "warning" : "healthy";

    ConnectorMetricsService.updateCounter(MetricName.THREADPOOL_HEALTH, metrics.getActiveCount(),
                                          "metric_type", "active_threads", "status", healthStatus);
    ConnectorMetricsService.updateCounter(MetricName.THREADPOOL_HEALTH, metrics.getPoolSize(),
                                          "metric_type", "pool_size", "status", healthStatus);
    ConnectorMetricsService.updateCounter(MetricName.THREADPOOL_HEALTH, metrics.getMaximumPoolSize(),
                                          "metric_type", "max_pool_size", "status", healthStatus);
    ConnectorMetricsService.updateCounter(MetricName.THREADPOOL_HEALTH, metrics.getQueueSize(),
                                          "metric_type", "queue_size", "status", healthStatus);
    ConnectorMetricsService.updateCounter(MetricName.THREADPOOL_HEALTH, metrics.getCompletedTaskCount(),
                                          "metric_type", "completed_tasks", "status", healthStatus);
  }

  @Override
  protected String getHealthCheckIntervalProperty() {
    return HEALTH_CHECK_INTERVAL_PROPERTY;
  }

  @Override
  protected String getMonitorTypeName() {
    return "Thread Pool";
  }

  /**
   * Snapshot of thread pool metrics including utilization and capacity information.
   *
   */
  public static class ThreadPoolMetrics {
    @Getter
    private final int activeCount;
    @Getter
    private final int poolSize;
    @Getter
    private final int maximumPoolSize;
    @Getter
    private final int queueSize;
    @Getter
    private final int queueCapacity;
    @Getter
    private final long completedTaskCount;
    @Getter
    private final double threadUtilization;
    @Getter
    private final double queueUtilization;

    public ThreadPoolMetrics(ThreadPoolExecutor executor) {
      // Each value is read separately from a running pool, so the snapshot is approximate. The
      // counts can shift between reads.
      this.activeCount = executor.getActiveCount();
      this.poolSize = executor.getPoolSize();
      this.maximumPoolSize = executor.getMaximumPoolSize();
      this.queueSize = executor.getQueue().size();
      // The queue's capacity is derived as remaining plus used. For example, 75 remaining plus 25
      // queued gives 25/100. A SynchronousQueue gives 0.
      this.queueCapacity = executor.getQueue().remainingCapacity() + this.queueSize;
      this.completedTaskCount = executor.getCompletedTaskCount();

      // Calculate utilization rates
      this.threadUtilization = (double) activeCount / maximumPoolSize;
      // A zero-capacity queue reports 0.0 instead of dividing by zero.
      this.queueUtilization = queueCapacity > 0 ? (double) queueSize / queueCapacity : 0.0;
    }

    /**
     * Checks if the thread pool utilization is above the high threshold.
     *
     * @return true if utilization is high (>80%)
     */
    public boolean isHighUtilization() {
      // Either threads or queue alone crossing 80% is enough.
      return threadUtilization > HIGH_UTILIZATION_THRESHOLD || queueUtilization > HIGH_UTILIZATION_THRESHOLD;
    }

    /**
     * Checks if the thread pool utilization is at critical levels.
     *
     * @return true if utilization is critical (>95%)
     */
    public boolean isCriticalUtilization() {
      return threadUtilization > CRITICAL_UTILIZATION_THRESHOLD || queueUtilization > CRITICAL_UTILIZATION_THRESHOLD;
    }

    @Override
    public String toString() {
      return String.format(
                           "ThreadPoolMetrics{active=%d/%d, pool=%d, queue=%d/%d, threadUtil=%.1f%%, queueUtil=%.1f%%, completed=%d}",
                           activeCount,
                           maximumPoolSize,
                           poolSize,
                           queueSize,
                           queueCapacity,
                           threadUtilization * 100,
                           queueUtilization * 100,
                           completedTaskCount);
    }
  }
}
