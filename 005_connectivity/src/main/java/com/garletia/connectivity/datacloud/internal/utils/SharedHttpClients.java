/*
 * Holds one HttpClient with a 30-second connect timeout; getDefault hands that same instance to
 * every caller, and the private constructor throws so no instance exists.
 */
package com.garletia.connectivity.datacloud.internal.utils;

import java.net.http.HttpClient;
import java.time.Duration;

/**
 * Shared HttpClient singleton.
 */
public final class SharedHttpClients {

    private static final HttpClient DEFAULT_CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(30))
            .build();

    public static HttpClient getDefault() {
        return DEFAULT_CLIENT;
    }

    private SharedHttpClients() {
        throw new IllegalStateException("Utility class - do not instantiate");
    }
}
