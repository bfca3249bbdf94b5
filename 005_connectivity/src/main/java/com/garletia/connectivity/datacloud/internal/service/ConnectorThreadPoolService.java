package com.garletia.connectivity.datacloud.internal.service;

import com.garletia.connectivity.datacloud.internal.utils.HierarchicalPropertyResolver;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import lombok.extern.slf4j.Slf4j;

/**
 * Provides a thread pool service that manages an executor service with configurable parameters.
 * This service creates and maintains a single executor instance that can be reused across tasks.
 * The thread pool is configured with bounded resources including limited thread count, bounded queue, and controlled lifecycle.
 * Supports context propagation for connector operations.
 */
@Slf4j
final class ConnectorThreadPoolService implements ThreadPoolService {

    /**
     * Property for configuring the core pool size of the thread pool.
     */
    private static final String CORE_POOL_SIZE_PROPERTY = "com.garletia.connectivity.datacloud.threadpool.corePoolSize";

    /**
     * Property for configuring the maximum pool size of the thread pool.
     */
    private static final String MAXIMUM_POOL_SIZE_PROPERTY = "com.garletia.connectivity.datacloud.threadpool.maximumPoolSize";

    /**
     * Property for configuring the blocking queue size of the thread pool.
     */
    private static final String BLOCKING_QUEUE_SIZE_PROPERTY = "com.garletia.connectivity.datacloud.threadpool.blockingQueueSize";

    /**
     * Property for configuring the keep alive time (in seconds) for idle threads.
     */
    private static final String KEEP_ALIVE_SECONDS_PROPERTY = "com.garletia.connectivity.datacloud.threadpool.keepAliveSeconds";

    /**
     * Default values based on available processors.
     * Core pool size: 2x CPU cores
     * Maximum pool size: 4x CPU cores
     * Queue capacity: 1000
     * Keep-alive: 60 seconds
     */
    private static final int DEFAULT_CORE_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 2;

    /**
     * Read once at class load. With 8 processors the defaults are core 16 and max 32.
     */
    private static final int DEFAULT_MAXIMUM_POOL_SIZE = Runtime.getRuntime().availableProcessors() * 4;

    private static final int DEFAULT_BLOCKING_QUEUE_SIZE = 1000;

    private static final long DEFAULT_KEEP_ALIVE_SECONDS = 60L;

    /**
     * The cached executor service that wraps the bounded ThreadPoolExecutor instance with context awareness.
     * Initialized once during construction with a configured bounded ThreadPoolExecutor.
     */
    private final ConnectorExecutorService cachedExecutorService;

    /**
     * Constructs a new ConnectorThreadPoolService and initializes the cached executor service.
     * The executor service is configured with bounded parameters and managed lifecycle.
     *
     * @param connectorName Name of the connector, used for configuration lookup and thread names
     */
    ConnectorThreadPoolService(String connectorName) {
        ThreadPoolExecutor tpExecutor = createBoundedThreadPool(connectorName);
        // On a fresh, empty queue, remainingCapacity equals the configured capacity.
        log.info("DataCloud Connector '{}' initialized with thread pool - Core: {}, Max: {}, Queue: {}, KeepAlive: {}s",
                connectorName,
                tpExecutor.getCorePoolSize(),
                tpExecutor.getMaximumPoolSize(),
                tpExecutor.getQueue().remainingCapacity(),
                tpExecutor.getKeepAliveTime(TimeUnit.SECONDS)
        );

        // Goes through the ThreadPoolExecutor constructor, so getThreadPoolExecutor on the result
        // is never null.
        this.cachedExecutorService = new ConnectorExecutorService(tpExecutor);
    }

    /**
     * Returns the executor service instance of this connector used for asynchronous operations.
     * The executor is configured with:
     * - Bounded core and maximum pool sizes to prevent resource exhaustion
     * - Controlled queue size for backpressure management
     * - Timeout for idle threads
     * - Context propagation support for DataCloud operations
     *
     * @return the shared executor service instance
     */
    @Override
    public ExecutorService getExecutorService() {
        return cachedExecutorService;
    }

    /**
     * Creates a thread pool with bounded resources and managed lifecycle configured via properties.
     * Uses defaults based on available processors.
     *
     * @return configured {@link ThreadPoolExecutor} with bounded resources
     */
    private static ThreadPoolExecutor createBoundedThreadPool(String connectorName) {
        // Get configured values with defaults
        int coreThreads = getConfiguredValue(CORE_POOL_SIZE_PROPERTY, DEFAULT_CORE_POOL_SIZE, connectorName);
        // The Integer default makes getConfiguredValue parse with Integer.parseInt. A value beyond
        // int range, such as "3000000000", falls back to the default.
        int maxThreads = getConfiguredValue(MAXIMUM_POOL_SIZE_PROPERTY, DEFAULT_MAXIMUM_POOL_SIZE, connectorName);
        int queueSize = getConfiguredValue(BLOCKING_QUEUE_SIZE_PROPERTY, DEFAULT_BLOCKING_QUEUE_SIZE, connectorName);
        // The Long default selects Long.parseLong for this property.
        long keepAliveSeconds = getConfiguredValue(KEEP_ALIVE_SECONDS_PROPERTY, DEFAULT_KEEP_ALIVE_SECONDS, connectorName);

        // Validate configuration
        validateConfiguration(coreThreads, maxThreads, queueSize);

        // Apply safety checks
        if (coreThreads <= 0 || maxThreads <= 0 || queueSize <= 0 || keepAliveSeconds <= 0) {
            // If any one value is non-positive, all four are reset together, not just the bad one.
            log.warn("Invalid thread pool configuration detected, using defaults");
            coreThreads = DEFAULT_CORE_POOL_SIZE;
            maxThreads = DEFAULT_MAXIMUM_POOL_SIZE;
            queueSize = DEFAULT_BLOCKING_QUEUE_SIZE;
            keepAliveSeconds = DEFAULT_KEEP_ALIVE_SECONDS;
        }

        // Ensure max threads >= core threads
        if (maxThreads < coreThreads) {
            // Max is raised rather than core lowered, because ThreadPoolExecutor rejects max <
            // core with IllegalArgumentException. Example: core 16, max 8 becomes max 16.
            log.warn("Max threads ({}) is less than core threads ({}), adjusting max threads", maxThreads, coreThreads);
            maxThreads = coreThreads;
        }

        // Custom thread factory with meaningful names
        ThreadFactory threadFactory = new ThreadFactory() {
            // Numbering is per pool and starts at 1: DataCloudConnector-<name>-1, -2, and so on.
            private final AtomicInteger threadNumber = new AtomicInteger(1);

            @Override
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, String.format("DataCloudConnector-%s-%s", connectorName, threadNumber.getAndIncrement()));
                t.setDaemon(true); // Daemon threads to not prevent JVM shutdown
                // Set explicitly because a new Thread otherwise inherits priority and daemon
                // status from the thread that creates it.
                t.setPriority(Thread.NORM_PRIORITY);
                return t;
            }
        };

        // Tasks go to core threads first, then the queue, and only once the queue is full to extra
        // threads up to max. After that, CallerRunsPolicy runs the task on the submitting thread,
        // or drops it if the pool is shut down. With core 16, queue 1000 and max 32, thread 17
        // starts only when 1000 tasks are waiting. keepAliveSeconds is positive here, which
        // allowCoreThreadTimeOut(true) requires.
        ThreadPoolExecutor executor = new ThreadPoolExecutor(
                coreThreads,
                maxThreads,
                keepAliveSeconds,
                TimeUnit.SECONDS,
                new ArrayBlockingQueue<>(queueSize),
                threadFactory,
                new ThreadPoolExecutor.CallerRunsPolicy() // Backpressure: caller runs task when queue is full
        );

        // Enable core thread timeout to allow thread pool to scale down to zero
        executor.allowCoreThreadTimeOut(true);

        return executor;
    }

    /**
     * Retrieves a configured value with fallback to default.
     * Works for both integer and long values using generics.
     *
     * @param propertyName The property name
     * @param defaultValue The default value if property is not set or invalid
     * @param connectorName the name of the Connector for per-connector configuration
     * @return The configured value or default
     */
    @SuppressWarnings("unchecked")
    private static <T extends Number> T getConfiguredValue(String propertyName, T defaultValue, String connectorName) {
        // Only NumberFormatException is caught; other exceptions from the resolver propagate.
        try {
            String value = HierarchicalPropertyResolver.getConfigValue(propertyName, connectorName);
            if (value == null) {
                return defaultValue;
            }

            // Parse with the same boxed type as the default so the cast to T holds
            Number parsedValue;
            if (defaultValue instanceof Integer) {
                parsedValue = Integer.parseInt(value);
            } else {
                parsedValue = Long.parseLong(value);
            }

            // Zero and negative values fall back silently, while unparsable ones log a warning.
            if (parsedValue.longValue() <= 0) {
                return defaultValue;
            }

            // Any T other than Integer receives a Long, so the cast only holds for Integer and
            // Long defaults.
            return (T) parsedValue;
        } catch (NumberFormatException e) {
            log.warn("Invalid value for property {}, using default: {}", propertyName, defaultValue);
            return defaultValue;
        }
    }

    /**
     * Validates the configuration parameters for thread pool sizing.
     * Provides warnings for potentially problematic configurations.
     *
     * @param corePoolSize    core pool size
     * @param maximumPoolSize maximum pool size
     * @param queueCapacity   queue capacity
     */
    private static void validateConfiguration(int corePoolSize, int maximumPoolSize, int queueCapacity) {
        // Only logs. Values are neither changed nor rejected here; the caller applies the
        // corrections.
        if (corePoolSize <= 0) {
            log.warn("Core pool size is {} - should be positive", corePoolSize);
        }

        if (maximumPoolSize <= 0) {
            log.warn("Maximum pool size is {} - should be positive", maximumPoolSize);
        }

        if (maximumPoolSize < corePoolSize) {
            log.warn("Maximum pool size ({}) is less than core pool size ({})", maximumPoolSize, corePoolSize);
        }

        if (queueCapacity <= 0) {
            log.warn("Queue capacity is {} - should be positive", queueCapacity);
        }

        // Check for potentially problematic configurations
        int availableProcessors = Runtime.getRuntime().availableProcessors();

        // With 8 processors this warns above 80 threads.
        if (maximumPoolSize > availableProcessors * 10) {
            log.warn("Maximum pool size ({}) is very high compared to available processors ({}). " +
                            "Consider reducing to avoid excessive context switching.",
                    maximumPoolSize, availableProcessors);
        }

        // Warns above 10000 but keeps the configured capacity.
        if (queueCapacity > 10000) {
            log.warn("Queue capacity ({}) is very high. Large queues can lead to memory issues and " +
                    "make it difficult to detect performance problems.", queueCapacity);
        }

        log.info("Thread pool configuration validated - Core: {}, Max: {}, Queue: {}, Processors: {}",
                corePoolSize, maximumPoolSize, queueCapacity, availableProcessors);
    }
}
