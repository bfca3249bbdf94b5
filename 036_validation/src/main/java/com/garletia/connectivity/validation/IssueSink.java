package com.garletia.connectivity.validation;

import org.jspecify.annotations.Nullable;

/**
 * This class represents an abstract extension point for reporting validation issues anywhere in your application
 */
public abstract class IssueSink {
    /**
     * Reports an issue found during validation
     * @param issue the validation issue details
     * @param current the validatable element where the issue was found
     */
    public abstract void accept(Issue issue, @Nullable Validatable<?> current);

    /**
     * Creates a composed IssueSink that first performs this operation and then
     * runs the {@code after} IssueSink
     * @param after the IssueSink to execute after this one
     * @return a composed IssueSink that runs both actions in sequence
     */
    public final IssueSink andThen(IssueSink after) {
        // This sink runs first, then after. If this sink throws, after is never called. The
        // current element, including null, is passed unchanged to both.
        return new IssueSink() {
            @Override
            public void accept(Issue issue, @Nullable Validatable<?> current) {
                IssueSink.this.accept(issue, current);
                after.accept(issue, current);
            }
        };
    }
}
