package com.garletia.connectivity.validation;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.EnumSet;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * An element that can be validated. It keeps track of the parent and its
 * location
 *
 * @param <E>
 *            the type of element that is validatable
 */
public final class Validatable<E> {
    private final E element;
    private final EnumSet<ValidatableType> types;
    /**
     * Types of the ancestors; the engine's per-element context fills it from the parent's context
     * plus the parent's types.
     */
    private final EnumSet<ValidatableType> context;
    private final @Nullable Validatable<?> parent;
    private final @Nullable String name;
    private final @Nullable Location location;

    private Validatable(E element, EnumSet<ValidatableType> types, @Nullable Location location, @Nullable String name,
            EnumSet<ValidatableType> context, @Nullable Validatable<?> parent) {
        this.element = element;
        // Copies, so later builder calls never change a built element. The EnumSet overload of
        // copyOf accepts an empty set.
        this.types = EnumSet.copyOf(types);
        this.context = EnumSet.copyOf(context);
        this.name = name;
        this.location = location;
        this.parent = parent;
    }

    /**
     *
     * @return the element being validated
     */
    public E getElement() {
        return element;
    }

    /**
     * Get the validatable types of this element
     *
     * @return zero or more validatable types
     */
    public Set<ValidatableType> getTypes() {
        return types;
    }

    /**
     * Test if this validatable element has a given type
     *
     * @param type
     *            the type to test for
     * @return true iff the type is one of the element's validatable types
     */
    public boolean hasType(ValidatableType type) {
        return types.contains(type);
    }

    /**
     * Test if this validatable element has any of the given types
     *
     * @param types
     *            the types to test for
     * @return true if any of the types matches one of the element's validatable
     *         types
     */
    public boolean hasAnyType(ValidatableType... types) {
        // With no arguments this returns false.
        for (var t : types) {
            if (this.types.contains(t)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get any context this element has
     *
     * @return the validatable contexts (never null)
     */
    public Set<ValidatableType> getContext() {
        return context;
    }

    /**
     * Test whether this validatable element has a context of the given type
     *
     * @param context
     *            the context to test for
     * @return true iff this element has the given context
     */
    public boolean hasContext(ValidatableType context) {
        return this.context.contains(context);
    }

    /**
     * Test whether this validatable element has any context matching one of the
     * given contexts
     *
     * @param contexts
     *            the contexts to test for
     * @return true iff this element has context matching one of the types
     */
    public boolean hasAnyContext(ValidatableType... contexts) {
        // With no arguments this returns false.
        for (var c : contexts) {
            if (context.contains(c)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Get the validatable parent of this element, if any
     *
     * @return the validatable parent or null if this is a root element
     */
    public @Nullable Validatable<?> getParent() {
        return parent;
    }

    @Override
    public String toString() {
        return "Validatable{"
                + "element=" + element.getClass().getSimpleName()
                + ", name=" + name
                + ", types=" + types
                + ", context=" + context
                + ", path=" + pathDescription()
                + "}";
    }

    /**
     * Get a description of the validatable path to this element. The description
     * is made up of the names, validatable types, and/or element types of this
     * element and its parents.
     *
     * @return a description
     */
    public String pathDescription() {
        // Each component prefers the name, then the first type in enum declaration order, then the
        // element's class name. For example, an unnamed connector root with a child named "x"
        // gives "CONNECTOR.x".
        return getPath()
                .map(p -> {
                    if (p.name != null) {
                        return p.name;
                    }
                    if (!p.types.isEmpty()) {
                        return p.types.iterator().next().toString();
                    }
                    return p.element.getClass().getSimpleName();
                })
                .collect(Collectors.joining("."));
    }

    /**
     * Get a stream of ancestors for this element, from the root (nearest an
     * element without a parent) to this element.
     *
     * @return a stream of elements
     */
    public Stream<Validatable<?>> getPath() {
        // The deque is filled from this element upwards
        var path = new ArrayDeque<Validatable<?>>();
        // Add this element
        path.add(this);
        // Add all parents in front
        for (var v = getParent(); v != null; v = v.getParent()) {
            // Inserting at the front keeps the root at the head. The loop ends because a parent
            // must already be built before its child, so the chain can't loop back.
            path.addFirst(v);
        }
        return path.stream();
    }

    /**
     * A dot-separated path from the first element that isn't a connector, operation, executor,
     * trigger or connection onward. Elements without a name and without INPUT or OUTPUT are left
     * out, and a "[]" component is joined to the one before. For example, connector, operation,
     * input, "items", "[]" gives "input.items[]".
     */
    public String stringPath() {
        return getPath()
                // names before operations are unimportant
                .dropWhile(p -> p.hasAnyType(ValidatableType.OPERATION, ValidatableType.CONNECTOR, ValidatableType.EXECUTOR, ValidatableType.TRIGGER, ValidatableType.CONNECTION))
                .map(Validatable::pathComponentName)
                .filter(Objects::nonNull)
                .collect(Collectors.joining("."))
                .replace(".[]", "[]");
    }

    private static @Nullable String pathComponentName(Validatable<?> v) {
        // INPUT and OUTPUT show a fixed label instead of their own name. INPUT wins if both are
        // present.
        if (v.hasType(ValidatableType.INPUT)) {
            return "input";
        } else if (v.hasType(ValidatableType.OUTPUT)) {
            return "output";
        } else {
            return v.name;
        }
    }

    public Optional<String> getName() {
        return Optional.ofNullable(name);
    }

    /**
     * Falls back to the element's own location when the element is a DWType. Any other element
     * without withLocation throws here, so reporting at it fails.
     */
    public Location getLocation() {
        if (location == null) {
            if (element instanceof DWType t) {
                return t.getLocation();
            }
            throw new IllegalStateException("This validatable element (" + this + ") doesn't have a location");
        }
        return location;
    }

    /**
     * build copies the type and context sets, so a builder can keep being changed or reused
     * without affecting elements already built.
     */
    public static class Builder<E> {
        private final E element;
        private final EnumSet<ValidatableType> types = EnumSet.noneOf(ValidatableType.class);
        private final EnumSet<ValidatableType> context = EnumSet.noneOf(ValidatableType.class);
        private @Nullable Validatable<?> parent;
        private @Nullable String name;
        private @Nullable Location location;

        /**
         * Package-private; outside code gets builders through ValidationContext.validatable.
         */
        Builder(E element) {
            this.element = Objects.requireNonNull(element, "Element cannot be null");
        }

        /**
         * Also adds every type implied by this one, transitively. For example, VALUE_PROVIDER also
         * adds PROVIDER. withContext adds only the given types, without implied ones.
         */
        public Builder<E> withType(ValidatableType type) {
            addWithImplied(types, type);
            return this;
        }

        public Builder<E> withTypes(Collection<ValidatableType> types) {
            types.forEach(this::withType);
            return this;
        }

        public Builder<E> withContext(ValidatableType contextType) {
            context.add(contextType);
            return this;
        }

        public Builder<E> withContext(Collection<ValidatableType> contexts) {
            context.addAll(contexts);
            return this;
        }

        public Builder<E> withParent(Validatable<?> parent) {
            this.parent = parent;
            return this;
        }

        public Builder<E> withName(String name) {
            this.name = name;
            return this;
        }

        public Builder<E> withLocation(Location location) {
            this.location = location;
            return this;
        }

        public Validatable<E> build() {
            return new Validatable<>(element, types, location, name, context, parent);
        }

        private void addWithImplied(EnumSet<ValidatableType> set, ValidatableType type) {
            // Recursion happens only for a newly added type, so each type is expanded once and the
            // walk ends even if implications form a cycle.
            if (set.add(type)) {
                // If the type is not yet present add all implied types
                for (var implied : type.getImplied()) {
                    addWithImplied(set, implied);
                }
            }
        }
    }
}
