/*
 * Fluent builder around one MockServer HttpRequest that describes what an expectation should
 * match. Each with-method mutates the wrapped request and returns this, so calls chain. The
 * authentication variants add a header whose value comes from MockServerUtils, and the map
 * overloads look up fixed keys before delegating. build returns the same mutable instance rather
 * than a copy, so later builder calls still change it.
 */
package com.garletia.connectivity.utils;

import static org.mockserver.model.HttpRequest.request;

import java.util.Map;

import org.mockserver.model.Body;
import org.mockserver.model.HttpRequest;

public class HttpRequestBuilder {

    /**
     * Keys read by the map-based auth overloads. A missing key yields null, which is passed on
     * unchanged to MockServerUtils.
     */
    private static final String USERNAME = "username";
    private static final String PASSWORD = "password";
    private static final String TOKEN = "token";
    private static final String APIKEY = "apiKey";
    private static final String AUTH_HEADER_NAME = "authorization";
    private static final String APIKEY_AUTH_HEADER_NAME = "x-api-key";
    private final HttpRequest httpRequest;

    /**
     * Created through HttpBuilders.request, for example with GET and /items, so the method and
     * path are always set.
     */
    HttpRequestBuilder(String method, String path) {
        this.httpRequest = request()
                .withMethod(method)
                .withPath(path);
    }

    public HttpRequestBuilder withHeader(String name, String value) {
        this.httpRequest.withHeader(name, value);
        return this;
    }

    public HttpRequestBuilder withBasicAuth(String username, String password) {
        return withHeader(AUTH_HEADER_NAME, MockServerUtils.getBasicAuthHeader(username, password));
    }

    /**
     * Varargs lets one name carry several values, for example withQueryParameter("tag", "a", "b").
     */
    public HttpRequestBuilder withQueryParameter(String name, String... value) {
        this.httpRequest.withQueryStringParameter(name, value);
        return this;
    }

    public HttpRequestBuilder withBasicAuth(Map<String, String> authParameterMap) {
        return withBasicAuth(authParameterMap.get(USERNAME), authParameterMap.get(PASSWORD));
    }

    public HttpRequestBuilder withBearerAuth(String token) {
        return withHeader(AUTH_HEADER_NAME, MockServerUtils.getBearerAuthHeader(token));
    }

    public HttpRequestBuilder withBearerAuth(Map<String, String> tokenMap) {
        return withBearerAuth(tokenMap.get(TOKEN));
    }

    public HttpRequestBuilder withApiKeyAuth(String apiKey) {
        return withHeader(APIKEY_AUTH_HEADER_NAME, MockServerUtils.getApiKeyAuthHeader(apiKey));
    }

    public HttpRequestBuilder withApiKeyAuth(Map<String, String> apiKeyMap) {
        return withApiKeyAuth(apiKeyMap.get(APIKEY));
    }

    /**
     * withOAuthCc and withOAuthAc build exactly the same authorization header as
     * withBearerAuth(token).
     */
    public HttpRequestBuilder withOAuthCc(String token) {
        return withHeader(AUTH_HEADER_NAME, MockServerUtils.getBearerAuthHeader(token));
    }

    public HttpRequestBuilder withOAuthAc(String token) {
        return withHeader(AUTH_HEADER_NAME, MockServerUtils.getBearerAuthHeader(token));
    }

    public HttpRequestBuilder withBody(Body body) {
        this.httpRequest.withBody(body);
        return this;
    }

    /**
     * Single-value form of withQueryParameter; both call the same HttpRequest method.
     */
    public HttpRequestBuilder withQueryStringParameter(String key, String value) {
        this.httpRequest.withQueryStringParameter(key, value);
        return this;
    }

    public HttpRequest build() {
        return this.httpRequest;
    }
}
