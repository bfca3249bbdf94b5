package com.garletia.connectivity.analyzer.api.element;

import org.jspecify.annotations.Nullable;

/**
 * How to compare some elements.
 *
 * @param <T>             The returned type in getType
 * @param <E>             The context passed to the check
 */
public interface ElementType<T extends Comparable<T>, E> {
    /**
     * Either side may be null, so the check also runs when only one side exists.
     */
    void applyCheck(E reporter, @Nullable Element<T> oldElement, @Nullable Element<T> newElement);
}
