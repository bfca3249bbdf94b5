/*
 * Names the custom handler kinds, each holding a string value that fromValue uses for lookup.
 */
package com.garletia.connectivity.datacloud.api.model;

import java.util.Arrays;
import java.util.Optional;

import lombok.Getter;

public enum CustomHandler {
    IMPERSONATION("IMPERSONATION");
    @Getter
    private final String value;

    CustomHandler(String value) {
        this.value = value;
    }

    /**
     * Matches ignoring case; unknown input gives an empty Optional, and so does null, because
     * equalsIgnoreCase(null) is false.
     */
    public static Optional<CustomHandler> fromValue(String value) {
        return Arrays.stream(values()).filter(e -> e.value.equalsIgnoreCase(value)).findFirst();
    }
}
