package com.garletia.connectivity.datacloud.internal.operation;

import com.garletia.connectivity.datacloud.api.model.DataCloudConnectionModel;
import com.garletia.connectivity.datacloud.api.model.DataCloudConnectorModel;
import com.garletia.connectivity.datacloud.internal.context.ExecutionContext;
import com.garletia.connectivity.datacloud.internal.ratelimiter.RateLimitingPolicy;
import com.garletia.connectivity.datacloud.internal.retry.RetryConfiguration;
import com.garletia.connectivity.datacloud.internal.service.ServiceProvider;
import com.garletia.connectivity.linkweave.api.interpreter.DataCloudModelInterpreter;
import com.salesforce.dataconnectors.api.context.ContextHelper;
import com.salesforce.dataconnectors.api.exception.ConnectorException;
import com.salesforce.dataconnectors.api.exception.ExceptionCategory;
import com.salesforce.dataconnectors.api.model.input.InputAttributes;

import java.util.Deque;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Runs doExtract on the connector's thread pool as soon as the object is built. Subclasses push
 * records through consumeData, and readers call hasMoreData before each nextData.
 */
abstract class DataIterator<T> {

    final DataCloudModelInterpreter modelInterpreter;

    final DataCloudConnectorModel connectorModel;

    final String objectName;

    final InputAttributes inputAttributes;

    final DataCloudConnectionModel connectionModel;

    protected final RetryConfiguration retryConfiguration;

    protected final RateLimitingPolicy rateLimitingPolicy;

    /**
     * The extractor thread adds here while the reading thread pops, so the deque must be
     * thread-safe. Items are added at the tail and popped from the head, which keeps them first
     * in, first out.
     */
    private final Deque<T> elementsToBeConsumed = new ConcurrentLinkedDeque<>();

    private final CompletableFuture<Void> extractorTask;

    DataIterator(DataCloudModelInterpreter modelInterpreter, DataCloudConnectorModel connectorModel, String objectName,
                 InputAttributes inputAttributes, DataCloudConnectionModel connectionModel,
                 RetryConfiguration retryConfiguration, RateLimitingPolicy rateLimitingPolicy) {
        this.modelInterpreter = modelInterpreter;
        this.connectorModel = connectorModel;
        this.objectName = objectName;
        this.inputAttributes = inputAttributes;
        this.connectionModel = connectionModel;
        this.retryConfiguration = retryConfiguration;
        this.rateLimitingPolicy = rateLimitingPolicy;

        // Wrap Queries with tracing context propagation
        final Runnable runnableWithTrace = ContextHelper.getContextAwareExecutorProvider()
            .wrapRunnableTaskWithTraceContext(this::doExtract);

        // Wrap context with DataCloud specific context propagation
        final Runnable runnableWithContext = ExecutionContext.wrapWithContext(runnableWithTrace);

        // The task starts inside this constructor, so doExtract can run before a subclass
        // constructor has assigned its own fields.
        extractorTask = CompletableFuture.runAsync(runnableWithContext,
            ServiceProvider.getThreadPoolService(connectorModel.getName()).getExecutorService());
    }

    abstract void doExtract();

    public void consumeData(T data) {
        this.elementsToBeConsumed.add(data);
    }

    T nextData() {
        // Throws NoSuchElementException when the deque is empty, so call this only after
        // hasMoreData has returned true.
        return this.elementsToBeConsumed.pop();
    }

    void cancel() {
        // After this, the get in hasMoreData throws CancellationException, not a
        // ConnectorException.
        extractorTask.cancel(true);
    }

    /**
     * Waits for data to be ready for consuming. If the data retrieval task stops but there are data to be consumed
     * then returns true, otherwise when completion of data retrieval does not produce any data, returns false.
     *
     * @param timeOutInMillis - time out in millis to be waiting for data
     * @return true if there is data to be consumed, false otherwise
     * @throws ConnectorException if the wait is interrupted or the data retrieval task fails
     */
    boolean hasMoreData(long timeOutInMillis) throws ConnectorException {
        // A timeout only restarts the loop, so this waits as long as the task is running and has
        // not produced data.
        while (true) {
            // check if there are records already accumulated to be consumed
            if (!elementsToBeConsumed.isEmpty()) {
                return true;
            }
            // accumulated records to be consumed is empty
            // -> check if the query task is completed
            try {
                // Returns once the task completes, and wraps any failure of doExtract in an
                // ExecutionException.
                extractorTask.get(timeOutInMillis, TimeUnit.MILLISECONDS);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag so callers further up can still see the
                // interruption.
                Thread.currentThread().interrupt();
                throw new ConnectorException(ie, ExceptionCategory.INTERNAL);
            } catch (ExecutionException e) {
                throw new ConnectorException(e, ExceptionCategory.INTERNAL);
            } catch (TimeoutException e) {
                // no-op -> will continue towards returning more data or timing out, waiting for it
            }
            // reattempt to consume elements after the extractorTask is completed
            boolean isExtractTaskDone = extractorTask.isDone();
            // Records may have been added between the emptiness check and completion, so check
            // again. If the deque is still empty, extraction ended with nothing left to read.
            if (isExtractTaskDone) {
                return !elementsToBeConsumed.isEmpty();
            }
        }
    }
}
