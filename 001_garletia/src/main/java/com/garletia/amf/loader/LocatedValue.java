/*
 * Immutable pairing of a value read from the graph with the source Location of its property; the
 * loader wraps values this way for LocatedValue targets.
 */
package com.garletia.amf.loader;

public class LocatedValue<T> {
    private final T value;
    private final Location location;

    LocatedValue(T value, Location location) {
        this.value = value;
        this.location = location;
    }

    public T getValue() {
        return value;
    }

    public Location getLocation() {
        return location;
    }

    public static <T> LocatedValue<T> from(T value, Location location) {
        return new LocatedValue<>(value, location);
    }
}
