package com.garletia.connectivity.validation;

/**
 * The core set of validatable element types.
 */
public enum ValidatableType {

    /**
     * A connector
     */
    CONNECTOR,

    /**
     * An operation
     */
    OPERATION,

    /**
     * Any provider; implied by the specific provider types
     */
    PROVIDER,

    /**
     * A value provider
     */
    VALUE_PROVIDER(PROVIDER),

    /**
     * A metadata provider
     */
    METADATA_PROVIDER(PROVIDER),

    /**
     * A trigger
     */
    TRIGGER,

    /**
     * A standalone executor
     */
    EXECUTOR,

    /**
     * An operation's input element
     */
    INPUT,

    /**
     * An operation's output element
     */
    OUTPUT,

    /**
     * The type that represents the configuration connection properties.
     */
    CONNECTION,
    ;

    /**
     * Types implied by this one. Validatable.Builder.withType adds them transitively, so a
     * VALUE_PROVIDER element also answers hasType(PROVIDER).
     */
    private final ValidatableType[] implied;

    ValidatableType(ValidatableType... implied) {
        this.implied = implied;
    }

    public ValidatableType[] getImplied() {
        return implied;
    }
}
