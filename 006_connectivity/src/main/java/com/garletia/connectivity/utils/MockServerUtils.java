package com.garletia.connectivity.utils;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Builds the header values that the request builder sends for each kind of authentication.
 */
public final class MockServerUtils {

    private MockServerUtils() {
    }

    /**
     * "Basic " and the Base64 of "username:password".
     */
    public static String getBasicAuthHeader(String username, String password) {
        String credentials = username + ":" + password;
        return "Basic " + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8));
    }

    public static String getBearerAuthHeader(String token) {
        return "Bearer " + token;
    }

    /**
     * An API key goes in its own header as it is.
     */
    public static String getApiKeyAuthHeader(String apiKey) {
        return apiKey;
    }
}
