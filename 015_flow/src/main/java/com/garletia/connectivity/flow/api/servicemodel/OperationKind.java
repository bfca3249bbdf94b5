package com.garletia.connectivity.flow.api.servicemodel;

/**
 * Kind of an operation component, written by its value.
 */
public enum OperationKind {
    SYNCHRONOUS("Synchronous"),
    EVENT_SOURCE("EventSource"),
    VALUE_PROVIDER("ValueProvider"),
    TYPE_PROVIDER("TypeProvider");

    private final String value;

    OperationKind(final String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
