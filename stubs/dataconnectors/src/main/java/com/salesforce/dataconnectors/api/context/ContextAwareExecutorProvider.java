/*
 * Stand-in for the data cloud connector host API:  wraps tasks and executors so they carry the host's trace context to
 * other threads. The stand-in host keeps no trace context, so each wrapper hands back what it is given. Written from the
 * project's callers (005).
 */
package com.salesforce.dataconnectors.api.context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledExecutorService;

public class ContextAwareExecutorProvider {

    public Runnable wrapRunnableTaskWithTraceContext(Runnable task) {
        return task;
    }

    public ExecutorService wrapExecutorServiceWithContext(ExecutorService executorService) {
        return executorService;
    }

    public ScheduledExecutorService wrapScheduledExecutorServiceWithContext(ScheduledExecutorService executorService) {
        return executorService;
    }
}
