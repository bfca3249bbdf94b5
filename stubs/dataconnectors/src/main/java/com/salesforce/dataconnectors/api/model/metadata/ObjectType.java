/*
 * Stand-in for the data cloud connector host API:  the kinds of objects a connector offers. Written from the project's
 * callers (005, 011), which name these kinds.
 */
package com.salesforce.dataconnectors.api.model.metadata;

import java.util.Arrays;

public enum ObjectType {
    STRUCTURED_DATA,
    UNSTRUCTURED_DATA,
    USER,
    GROUP,
    PERMISSION,
    ACTIVITY;

    public String getValue() {
        return name();
    }

    /**
     * The kind whose value is {@code value}.
     *
     * @throws IllegalArgumentException when there is none
     */
    public static ObjectType fromValue(String value) {
        return Arrays.stream(values())
            .filter(t -> t.getValue().equals(value))
            .findFirst()
            .orElseThrow(() -> new IllegalArgumentException("Unknown object type " + value));
    }
}
