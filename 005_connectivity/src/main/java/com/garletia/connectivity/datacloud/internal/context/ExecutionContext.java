package com.garletia.connectivity.datacloud.internal.context;

import com.garletia.connectivity.datacloud.api.model.OperationType;
import com.garletia.connectivity.datacloud.internal.utils.FeatureGates;
import com.salesforce.dataconnectors.api.service.ConnectorServicesProvider;
import com.salesforce.dataconnectors.api.service.gates.GateService;
import com.salesforce.dataconnectors.api.service.tenant.TenantService;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import lombok.extern.slf4j.Slf4j;

import org.jspecify.annotations.Nullable;

/**
 * Thread-local ExecutionContext with typed accessors for common patterns.
 * Provides thread-safe storage for execution-scoped data that flows through the application.
 * 
 * Best used for:
 * <ul>
 *   <li>Tenant IDs (coreTenantId, offCoreTenantId)</li>
 *   <li>Connector data (name)</li>
 *   <li>Feature gate values for current thread</li>
 *   <li>Request execution context (operation type, metadata)</li>
 *   <li>Temporary execution-scoped data</li>
 * </ul>
 * 
 * <p>Features:
 * <ul>
 *   <li>Generic storage with typed retrieval</li>
 *   <li>Thread-local storage prevents cross-thread contamination</li>
 *   <li>Support for context inheritance via ExecutionContextSnapshot</li>
 *   <li>Specialized accessors for frequently used context values</li>
 * </ul>
 * 
 * <p>Basic usage examples:
 * <pre>{@code
 * // Generic storage
 * ExecutionContext.set("operationType", "SELECT");
 * ExecutionContext.set("recordCount", 150);
 * 
 * // Retrieve values
 * Object operationType = ExecutionContext.get("operationType");
 * 
 * // Typed retrieval
 * Integer recordCount = ExecutionContext.get("recordCount", Integer.class);
 * 
 * // Specialized accessors for common patterns
 * ExecutionContext.setConnectorName("myConnector");
 * String connectorName = ExecutionContext.getConnectorName();
 * 
 * ExecutionContext.setCoreTenantId("core456");
 * String coreTenantId = ExecutionContext.getCoreTenantId();
 * }</pre>
 * 
 * @see ExecutionContextSnapshot for context inheritance
 */
@Slf4j
public class ExecutionContext {

    // Thread-local storage for the context
    private static final ThreadLocal<Map<String, Object>> CONTEXT =
        ThreadLocal.withInitial(ConcurrentHashMap::new);
    
    // Key prefix for feature gate values
    private static final String GATE_PREFIX = "gate:";

    // Private constructor to prevent instantiation of utility class
    private ExecutionContext() {
    }

    /**
     * Store a value in the execution context.
     * @param key the key to store the value under
     * @param value the value to store (cannot be null)
     * @throws IllegalArgumentException if key or value is null
     */
    public static void set(String key, Object value) {
        // ConcurrentHashMap rejects null keys and values, so nulls are refused here with a clearer
        // exception. An absent entry is the only way to express "no value".
        if (key == null || value == null) {
            throw new IllegalArgumentException("Key/Value cannot be null");
        }
        CONTEXT.get().put(key, value);
    }

    /**
     * Retrieve a value from the execution context.
     * @param key the key to retrieve the value for
     * @return the stored value, or null if not found
     */
    public static Object get(String key) {
        // ConcurrentHashMap.get throws on a null key, so a null key is treated as a miss instead.
        if (key == null) {
            return null;
        }
        return CONTEXT.get().get(key);
    }

    /**
     * Retrieve a value from the execution context with type checking.
     * @param key the key to retrieve the value for
     * @param type the expected type of the value
     * @return the stored value, or null if not found or type mismatch
     */
    @Nullable
    public static <T> T get(String key, Class<T> type) {
        Object value = get(key);
        // isInstance is false for null, so a missing key and a value of another type both yield
        // null rather than a ClassCastException.
        if (type.isInstance(value)) {
            return type.cast(value);
        }
        return null;
    }

    /**
     * Remove a value from the execution context.
     * @param key the key to remove
     * @return the previous value associated with the key, or null
     */
    public static Object remove(String key) {
        if (key == null) {
            return null;
        }
        // A null key is treated as absent, matching get.
        return CONTEXT.get().remove(key);
    }

    /**
     * Check if the execution context contains a key.
     * @param key the key to check
     * @return true if the key exists in the context
     */
    public static boolean contains(String key) {
        if (key == null) {
            return false;
        }
        return CONTEXT.get().containsKey(key);
    }

    /**
     * Get all keys currently stored in the execution context.
     * @return a set of all keys in the context
     */
    public static Set<String> getKeys() {
        // This is the live key view of the current thread's map, not a copy, so removing from it
        // removes context entries. Use getAll for a stable copy.
        return CONTEXT.get().keySet();
    }

    /**
     * Get the number of entries in the execution context.
     * @return the number of key-value pairs stored
     */
    public static int size() {
        return CONTEXT.get().size();
    }

    /**
     * Check if the execution context is empty.
     * @return true if the context contains no entries
     */
    public static boolean isEmpty() {
        return CONTEXT.get().isEmpty();
    }

    /**
     * Clear all entries from the execution context.
     */
    public static void clear() {
        // Empties the map but keeps it bound to the thread; compare remove().
        CONTEXT.get().clear();
    }

    /**
     * Remove the thread-local storage completely.
     * This should be called for proper cleanup, especially in thread pool scenarios.
     * Note: Use with caution as it removes the ThreadLocal variable itself.
     */
    public static void remove() {
        // The next access on this thread starts over with a fresh empty map from withInitial.
        CONTEXT.remove();
    }

    /**
     * Pre-load all gate values for a given execution context.
     * This method loads all gate values and stores them in the context.
     * 
     * @param featureGates the gates to load (e.g. for a particular connector)
     */
    public static void refreshGateValues(List<FeatureGates> featureGates) {
        // Each gate is queried once here and the result is cached in this thread's context. Later
        // getGateValue calls do not consult the gate service, and an empty list stores nothing.
        GateService gateService = ConnectorServicesProvider.getGateService();
        featureGates.forEach(f -> setGateValue(f, gateService.isOpen(f.getGateName())));
    }

    /**
     * Set a gate value in the execution context.
     * This method stores the gate value with a prefixed key to avoid conflicts with other context values.
     * 
     * @param gate the feature gate
     * @param value the gate value to set
     */
    public static void setGateValue(FeatureGates gate, boolean value) {
        set(GATE_PREFIX + gate.getGateName(), value);
    }

    /**
     * Retrieve a gate value from the execution context.
     * Returns false by default if no value is set or if the value is null.
     * 
     * @param gate the feature gate
     * @return the gate value, or false if not found or null
     */
    public static boolean getGateValue(FeatureGates gate) {
        // A missing gate, or a non-Boolean stored under the same key, reads as closed.
        Boolean value = get(GATE_PREFIX + gate.getGateName(), Boolean.class);
        return value != null && value;
    }

    /**
     * Set the connector name in the execution context.
     * This method stores the connector name for use in other parts of the application.
     * 
     * @param connectorName the name of the connector to set in the context
     * @throws IllegalArgumentException if connectorName is null
     */
    public static void setConnectorName(@Nullable String connectorName) {
        // Unlike the tenant setters, a null name is rejected instead of clearing the entry.
        if (connectorName == null) {
            throw new IllegalArgumentException("Connector name cannot be null");
        }
        set("connectorName", connectorName);
    }

    /**
     * Retrieve the connector name from the execution context.
     * The connector name should be set using setConnectorName() method.
     * 
     * @return the stored connector name, or null if not set
     */
    @Nullable
    public static String getConnectorName() {
        // This key string must match the one used in setConnectorName.
        return get("connectorName", String.class);
    }

    /**
     * Set the core tenant ID in the execution context.
     * Null value removes the key from the context.
     * 
     * @param coreTenantId the core tenant ID to store, or null to remove
     */
    public static void setCoreTenantId(@Nullable String coreTenantId) {
        // Null removes the entry, because the map cannot hold null.
        if (coreTenantId != null) {
            set("coreTenantId", coreTenantId);
        } else {
            remove("coreTenantId");
        }
    }

    /**
     * Retrieve the core tenant ID from the execution context.
     * 
     * @return the core tenant ID, or null if not set
     */
    @Nullable
    public static String getCoreTenantId() {
        return get("coreTenantId", String.class);
    }

    /**
     * Set the off-core tenant ID in the execution context.
     * Null value removes the key from the context.
     * 
     * @param offCoreTenantId the off-core tenant ID to store, or null to remove
     */
    public static void setOffCoreTenantId(@Nullable String offCoreTenantId) {
        if (offCoreTenantId != null) {
            set("offCoreTenantId", offCoreTenantId);
        } else {
            remove("offCoreTenantId");
        }
    }

    /**
     * Retrieve the off-core tenant ID from the execution context.
     * 
     * @return the off-core tenant ID, or null if not set
     */
    @Nullable
    public static String getOffCoreTenantId() {
        return get("offCoreTenantId", String.class);
    }

    /**
     * Refresh the core and off-core tenant IDs from the TenantService.
     * This method updates both tenant IDs in the execution context; an ID that
     * cannot be obtained is removed from the context.
     */
    public static void refreshTenantIds() {
        TenantService tenantService = ConnectorServicesProvider.getTenantService();
        // With no tenant service, both IDs are cleared so stale values from an earlier task on
        // this thread are not reused.
        if (tenantService == null) {
            setCoreTenantId(null);
            setOffCoreTenantId(null);
            return;
        }

        // Each ID is fetched in its own try, so a failure for one still lets the other be
        // refreshed. A failed lookup removes that ID rather than keeping an old one.
        try {
            setCoreTenantId(tenantService.getCoreTenantId());
        } catch (RuntimeException e) {
            setCoreTenantId(null);
        }

        try {
            setOffCoreTenantId(tenantService.getOffCoreTenantId());
        } catch (RuntimeException e) {
            setOffCoreTenantId(null);
        }
    }

    /**
     * Set the operation type in the execution context.
     * This method stores the operation type as an OperationType enum.
     * 
     * @param operationType the operation type to set in the context
     * @throws IllegalArgumentException if operationType is null
     */
    public static void setOperationType(OperationType operationType) {
        if (operationType == null) {
            throw new IllegalArgumentException("Operation type cannot be null");
        }
        set("operationType", operationType);
    }

    /**
     * Retrieve the operation type from the execution context.
     * 
     * @return the stored operation type, or null if not set
     */
    @Nullable
    public static OperationType getOperationType() {
        return get("operationType", OperationType.class);
    }

    /**
     * Get a copy of all current context entries.
     * @return a map containing all key-value pairs in the context
     */
    public static Map<String, Object> getAll() {
        // This is a shallow copy: later changes to the context do not show in the returned map,
        // but the stored objects are shared.
        return new ConcurrentHashMap<>(CONTEXT.get());
    }

    /**
     * Create a snapshot of the current context for later restoration.
     * 
     * @return a snapshot of the current context
     */
    public static ExecutionContextSnapshot capture() {
        // The snapshot constructor copies again, so neither the live map nor this copy can change
        // the snapshot afterwards.
        return new ExecutionContextSnapshot(new ConcurrentHashMap<>(CONTEXT.get()));
    }

    /**
     * Restore the context from a previously captured snapshot.
     * 
     * @param snapshot the snapshot to restore from
     */
    public static void restore(ExecutionContextSnapshot snapshot) {
        // A null snapshot leaves the current context untouched.
        if (snapshot != null) {
            snapshot.restore();
        }
    }

    /**
     * Execute a task with context propagation.
     * This method ensures the context is properly propagated to the task execution.
     * 
     * @param task the task to execute with context
     * @return a wrapped runnable that maintains context
     */
    public static Runnable wrapWithContext(Runnable task) {
        // The context is captured now, on the thread that wraps the task, not when the task runs.
        // Entries the caller sets afterwards are not seen by the task.
        ExecutionContextSnapshot snapshot = capture();
        return () -> {
            // The worker thread's own context is saved so it can be put back. Without this, pooled
            // threads would keep the caller's entries, such as tenant IDs, for their next task.
            ExecutionContextSnapshot oldSnapshot = capture(); // Save current context
            try {
                restore(snapshot); // Apply captured context
                task.run();
            } finally {
                // This runs even when the task throws, and anything the task stored in the context
                // is discarded here.
                restore(oldSnapshot); // Restore previous context
            }
        };
    }

    /**
     * Execute a callable with context propagation.
     * 
     * @param task the callable to execute with context
     * @return a wrapped callable that maintains context  
     */
    public static <T> Callable<T> wrapWithContext(Callable<T> task) {
        // Same capture-at-wrap-time rule as the Runnable variant.
        ExecutionContextSnapshot snapshot = capture();
        return () -> {
            ExecutionContextSnapshot oldSnapshot = capture(); // Save current context
            try {
                restore(snapshot); // Apply captured context  
                return task.call();
            } finally {
                // Exceptions from the callable propagate only after the worker's previous context
                // is back in place.
                restore(oldSnapshot); // Restore previous context
            }
        };
    }
}
