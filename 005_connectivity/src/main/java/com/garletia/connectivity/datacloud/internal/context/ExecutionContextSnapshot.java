package com.garletia.connectivity.datacloud.internal.context;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Immutable snapshot of the execution context for capture and restore operations.
 * Used for context inheritance in async operations and thread pool scenarios.
 */
public class ExecutionContextSnapshot {
    /**
     * Held in a private copy: the values are shared with the context, but the key set cannot
     * change after capture.
     */
    private final Map<String, Object> contextData;

    /**
     * Copies the given map, so later changes by the caller do not reach the snapshot.
     */
    ExecutionContextSnapshot(Map<String, Object> contextData) {
        this.contextData = new ConcurrentHashMap<>(contextData);
    }

    /**
     * Restore the captured context data to the current thread.
     * Clears the current context first and then applies the snapshot data.
     */
    public void restore() {
        // Clearing first means keys present on this thread but absent from the snapshot do not
        // survive the restore.
        ExecutionContext.clear(); // Clear current context first
        // set cannot throw here, since the copied map holds no null keys or values.
        contextData.forEach(ExecutionContext::set);
    }

    /**
     * Get the captured context data.
     * @return a copy of the captured context data
     */
    public Map<String, Object> getData() {
        return new ConcurrentHashMap<>(contextData);
    }

    /**
     * Check if the snapshot is empty.
     * @return true if no context data was captured
     */
    public boolean isEmpty() {
        return contextData.isEmpty();
    }

    /**
     * Get the size of the captured context.
     * @return the number of key-value pairs in the snapshot
     */
    public int size() {
        return contextData.size();
    }
}
