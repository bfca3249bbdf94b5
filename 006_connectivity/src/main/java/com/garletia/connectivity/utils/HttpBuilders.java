/*
 * Static entry points that create fresh request and response builders, whose constructors are
 * package-private.
 */
package com.garletia.connectivity.utils;

public final class HttpBuilders {

    private HttpBuilders() {
    }

    public static HttpRequestBuilder request(String method, String path) {
        return new HttpRequestBuilder(method, path);
    }

    public static HttpResponseBuilder response() {
        return new HttpResponseBuilder();
    }
}
