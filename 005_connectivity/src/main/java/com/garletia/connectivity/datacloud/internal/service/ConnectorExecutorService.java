package com.garletia.connectivity.datacloud.internal.service;

import com.salesforce.dataconnectors.api.context.ContextHelper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ThreadPoolExecutor;

import lombok.Getter;
import lombok.experimental.Delegate;

/**
 * A wrapper class that implements {@link ExecutorService} and delegates all method calls
 * to the actual executor service instance while providing access to the underlying thread pool.
 * Provides access to both the full {@link ExecutorService} interface and the underlying
 * {@link ThreadPoolExecutor} for monitoring and configuration purposes.
 */
public class ConnectorExecutorService implements ExecutorService {

    /**
     * The underlying {@link ThreadPoolExecutor} instance that provides thread pool functionality.
     */
    @Getter
    private final ThreadPoolExecutor threadPoolExecutor;

    /**
     * The delegated {@link ExecutorService} instance that handles actual execution.
     */
    @Delegate
    private final ExecutorService executorService;

    /**
     * Constructs a new ConnectorExecutorService with the specified thread pool executor.
     * The underlying ExecutorService is obtained by wrapping the thread pool executor
     * with context awareness using the ContextHelper's ContextAwareExecutorProvider.
     *
     * @param threadPoolExecutor the thread pool executor to be wrapped
     */
    public ConnectorExecutorService(ThreadPoolExecutor threadPoolExecutor) {
        // Kept unwrapped for monitoring. Tasks submitted straight to this pool skip the context
        // wrapping.
        this.threadPoolExecutor = threadPoolExecutor;
        // Through @Delegate, every ExecutorService call on this object, including shutdown, goes
        // to this wrapped service.
        this.executorService = ContextHelper.getContextAwareExecutorProvider()
                .wrapExecutorServiceWithContext(threadPoolExecutor);
    }

    /**
     * Constructs a new ConnectorExecutorService with the specified {@link ExecutorService}.
     * If the provided executor service is actually an instance of {@link ThreadPoolExecutor},
     * it will be used as the underlying thread pool. Otherwise, the underlying thread pool
     * will be set to null but the executor service functionality will still be available.
     * The executor service is wrapped with context awareness using the ContextHelper's
     * ContextAwareExecutorProvider.
     *
     * @param executorService the executor service to be wrapped
     */
    public ConnectorExecutorService(ExecutorService executorService) {
        // getThreadPoolExecutor returns null for any other ExecutorService (for example a
        // ForkJoinPool), so callers must check for null.
        this.threadPoolExecutor = executorService instanceof ThreadPoolExecutor
                ? (ThreadPoolExecutor) executorService
                : null;
        this.executorService = ContextHelper.getContextAwareExecutorProvider()
                .wrapExecutorServiceWithContext(executorService);
    }
}
