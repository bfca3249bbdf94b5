/*
 * Fluent builder for the MockServer HttpResponse that an expectation returns. Each with-method
 * mutates the wrapped response and returns this. build hands back that same instance, so changes
 * made after build still apply to it.
 */
package com.garletia.connectivity.utils;

import static org.mockserver.model.HttpResponse.response;

import org.mockserver.model.HttpResponse;
import org.mockserver.model.JsonBody;
import org.mockserver.model.MediaType;

public class HttpResponseBuilder {

    /**
     * Header name used by withOAuthCallback; its value is Location.
     */
    private static final String AUTH_HEADER_NAME = "Location";
    private final HttpResponse httpResponse;

    HttpResponseBuilder() {
        this.httpResponse = response();
    }

    public HttpResponseBuilder withStatusCode(int statusCode) {
        this.httpResponse.withStatusCode(statusCode);
        return this;
    }

    public HttpResponseBuilder withReasonPhrase(String reasonPhrase) {
        this.httpResponse.withReasonPhrase(reasonPhrase);
        return this;
    }

    public HttpResponseBuilder withBody(String body) {
        this.httpResponse.withBody(body);
        return this;
    }

    public HttpResponseBuilder withBodyAndMediaType(String body, MediaType mediaType) {
        this.httpResponse.withBody(body);
        // This call sets the body again together with its media type, and it is the one that stays
        // in effect.
        this.httpResponse.withBody(body, mediaType);
        return this;
    }

    public HttpResponseBuilder withBody(JsonBody body) {
        this.httpResponse.withBody(body);
        return this;
    }

    public HttpResponseBuilder withContentType(MediaType mediaType) {
        this.httpResponse.withContentType(mediaType);
        return this;
    }

    public HttpResponseBuilder withHeader(String name, String value) {
        this.httpResponse.withHeader(name, value);
        return this;
    }

    /**
     * Builds the Location value from a fixed local base URL, then callbackPath, then the code as a
     * query parameter. For example, /cb and abc end in /cb?code=abc. Neither argument is
     * URL-encoded.
     */
    public HttpResponseBuilder withOAuthCallback(String callbackPath, String authCode) {
        return withHeader(AUTH_HEADER_NAME, "http://localhost:8081" + callbackPath + "?code=" + authCode);
    }

    public HttpResponse build() {
        return this.httpResponse;
    }
}
