/*
 * Walks a connector type as a first-in, first-out queue of Validatable elements, starting from the
 * root connector. Each dequeued element is offered to every rule. Rules that apply validate it
 * through a context that can queue child elements, register providers and report issues. When the
 * queue is empty, each rule's runAfter gets a context that rejects queueing and provider
 * registration. All issues go to the single IssueSink.
 */
package com.garletia.connectivity.validation;

import com.garletia.connectivity.validation.rules.Rule;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayDeque;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.parser.phase.listener.ParsingNotificationManager;
import org.mule.weave.v2.ts.TypeHelper;

/**
 * General engine for walking the Connector and running the validations.
 */
public class ValidationEngine {

    private static final boolean DEBUG = false;
    private final TypeHelper typeHelper;

    /**
     * Only the classes are stored. New rule instances are made on every run, so no rule state
     * carries over between runs.
     */
    private final List<Class<? extends Rule<?>>> rulesClasses;
    private final ObjectType connectorType;
    private final IssueSink issueSink;

    /**
     * Keying on both name and type keeps a value provider and a metadata provider with the same
     * name apart.
     */
    record ProviderKey(String name, ProviderType type) {};

    /**
     * Shared by every context within a run. Registering the same key again replaces the earlier
     * provider, and a null provider makes the map throw NullPointerException.
     */
    private final Map<ProviderKey, DWType> providers = new ConcurrentHashMap<>();

    public ValidationEngine(ObjectType connectorType, IssueSink issueSink, ValidationConfiguration validationConfiguration, @Nullable TypeHelper typeHelper) {
        this.connectorType = connectorType;
        this.issueSink = issueSink;
        this.rulesClasses = Objects.requireNonNull(validationConfiguration, "validationConfiguration can't be null")
                .getRules()
                .toList();
        this.typeHelper = Objects.requireNonNullElse(typeHelper, new TypeHelper(new ParsingNotificationManager()));
    }

    public void run() {
        // Clearing here stops a repeated run from seeing providers from an earlier run.
        providers.clear();
        var rules = rulesClasses.stream()
                .map(cl -> {
                    try {
                        // A missing public no-argument constructor, or one that throws, is wrapped
                        // in a RuntimeException. This aborts the run before any element is
                        // validated.
                        return cl.getConstructor().newInstance();
                    } catch (InstantiationException | IllegalAccessException | InvocationTargetException |
                             NoSuchMethodException e) {
                        throw new RuntimeException(e);
                    }
                })
                .toList();

        Queue<Validatable<?>> pending = new ArrayDeque<>();
        // The root has no parent, context or location, so its location comes from the DWType
        // itself.
        pending.add(new Validatable.Builder<>(connectorType).withType(ValidatableType.CONNECTOR).build());

        // Ends only when the rules stop queueing elements. Providers are visible only once an
        // element processed earlier has registered them.
        while (!pending.isEmpty()) {
            var v = pending.poll();
            for (var r : rules) {
                // Several rules may validate the same element, in configuration order, and each
                // rule call gets its own context.
                if (r.callApplyTo(v)) {
                    r.callValidate(v, new ContextImpl(v, pending));
                }
            }
        }

        // Call all the runAfter methods once the queue is empty
        for (var r : rules) {
            // These contexts have no current element, so issues reported here reach the sink with
            // a null Validatable.
            r.runAfter(connectorType, new RunAfterContextImpl());
        }
    }

    private @Nullable DWType getProvider(ProviderType type, String name) {
        return providers.get(new ProviderKey(name, type));
    }

    private abstract class BaseContextImpl extends ValidationContext {

        protected Optional<Validatable<?>> getCurrent() {
            return Optional.empty();
        }

        @Override
        public void report(Issue issue) {
            // For the run-after context, getCurrent is empty, so null is passed.
            issueSink.accept(issue, getCurrent().orElse(null));
        }

        @Override
        public @Nullable DWType getProvider(ProviderType type, String name) {
            return ValidationEngine.this.getProvider(type, name);
        }

        @Override
        public TypeHelper getTypeHelper() {
            return ValidationEngine.this.typeHelper;
        }
    }

    private class ContextImpl extends BaseContextImpl {

        private final Validatable<?> current;
        private final Queue<Validatable<?>> pending;

        ContextImpl(Validatable<?> current, Queue<Validatable<?>> pending) {
            this.current = current;
            this.pending = pending;
        }

        @Override
        public void queue(Validatable<?> validatable) {
            // Appended at the tail, so children are validated after elements that are already
            // waiting.
            pending.add(validatable);
        }

        @Override
        public void registerProvider(ProviderType type, String name, DWType provider) {
            providers.put(new ProviderKey(name, type), provider);
        }

        /**
         * A child inherits the current element's context plus its types, and the current element
         * becomes its parent. For example, a child of the root CONNECTOR starts with context
         * {CONNECTOR}.
         */
        @Override
        public <E> Validatable.Builder<E> validatable(E element) {
            // create a new element in the same context as the current one
            // it is assumed that the current one is a parent of the new one
            return super.validatable(element)
                    .withContext(current.getContext())
                    // Anything that is currently a type gets pushed into the context for the next one
                    .withContext(current.getTypes())
                    .withParent(current);
        }

        @Override
        public Optional<Validatable<?>> getCurrent() {
            return Optional.of(current);
        }
    }

    private class RunAfterContextImpl extends BaseContextImpl {

        @Override
        public void queue(Validatable<?> validatable) {
            // Once the queue has drained, nothing more would be processed, so new elements are
            // refused.
            throw new IllegalStateException("Can't add elements to validate at this time");
        }

        @Override
        public void registerProvider(ProviderType type, String name, DWType provider) {
            throw new IllegalStateException("Can't register a provider at this time");
        }

    }

}
