package com.garletia.connectivity.validation;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.ts.TypeHelper;

/**
 * Handed to rules by the engine: one per rule per visited element, and a restricted one for
 * runAfter, where queue and registerProvider throw IllegalStateException.
 */
public abstract class ValidationContext {

    public static final String INVALID_FLOW_TYPE_ERROR = "InvalidFlowType";

    /**
     * Queues a new element to be validated.
     * @param validatable the element to be queued for validation.
     */
    public abstract void queue(Validatable<?> validatable);

    /**
     * Finds a provider.
     * @param type the provider type to be retrieved.
     * @param name the provider name to be retrieved.
     * @return the provider found or null if not found.
     */
    @Nullable
    public abstract DWType getProvider(ProviderType type, String name);

    /**
     * Registers a new provider.
     * @param type the provider type to be registered.
     * @param name the provider name to be registered.
     * @param weaveType the provider type to be registered.
     */
    public abstract void registerProvider(ProviderType type, String name, DWType weaveType);

    /**
     * Creates a new error in the current validation context.
     * @param location the location where the issue was found.
     * @param message the error message.
     * @param errorType the error type.
     */
    public void addError(Location location, String message, String errorType) {
        // Warnings and errors differ only in level. Both end in report(Issue), so overriding that
        // one method intercepts every issue.
        report(location, message, errorType, Issue.Level.ERROR);
    }

    /**
     * Creates a new warning in the current validation context.
     * @param location the location where the issue was found.
     * @param message the error message.
     * @param errorType the error type.
     */
    public void addWarning(Location location, String message, String errorType) {
        report(location, message, errorType, Issue.Level.WARNING);
    }

    private void report(Location location, String message, String errorType, Issue.Level severity) {
        report(new Issue(severity, message, location, errorType));
    }

    /**
     * Reports a new validation issue.
     * @param issue the issue details.
     */
    public abstract void report(Issue issue);

    /**
     * The engine always supplies one, either from parsing or its own fallback.
     */
    public abstract TypeHelper getTypeHelper();

    /**
     * Creates a builder for a validatable with the given element. This is
     * generally used to create elements to be queued by
     * {@link #queue(Validatable)}.
     *
     * @param element
     *            the element to validate.
     * @return a new builder
     * @param <E>
     *            the type of element that is validatable
     */
    public <E> Validatable.Builder<E> validatable(E element) {
        // This base builder has no parent and no context. The engine's per-element context
        // overrides it to add the current element's context and types and to make the current
        // element the parent.
        return new Validatable.Builder<>(element);
    }

}
