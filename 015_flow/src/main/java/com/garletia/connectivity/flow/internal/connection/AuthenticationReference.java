/*
 * Holds an authentication type and optional subtype, read from a map under either prefixed or
 * plain keys.
 */
package com.garletia.connectivity.flow.internal.connection;

import java.util.Map;

public record AuthenticationReference(String type, String subType) {

    public static final String AUTH_TYPE = "authType";
    public static final String AUTH_SUB_TYPE = "authSubType";

    public static AuthenticationReference fromMap(Map<String, Object> authType) {
        // Prefers authSubType and falls back to subType; if neither yields a value, the subtype
        // stays null.
        var subTypeValue = authType.getOrDefault(AUTH_SUB_TYPE, authType.get("subType"));
        // The type must resolve to a non-null value, or toString throws NullPointerException.
        return new AuthenticationReference(
                authType.getOrDefault(AUTH_TYPE, authType.get("type")).toString(),
                subTypeValue == null ? null : subTypeValue.toString());
    }
}
