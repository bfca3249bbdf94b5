/*
 * Declares what a REST connection offers its callers: asynchronous requests that complete a future
 * with the response output and HTTP attributes, a connection check run against validation settings
 * within a timeout, its base URI, and a stop call.
 */
package com.garletia.connectivity.rest.commons.api.connection;

import com.garletia.connectivity.rest.commons.api.connection.validation.ConnectionValidationSettings;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;

public interface RestConnection {

    /**
     * The output arrives as a stream. The timeout, default media type and streaming helper are
     * supplied on each call rather than held by the connection.
     */
    CompletableFuture<Result<InputStream, HttpResponseAttributes>> request(RestRequestBuilder request,
                                                                           int responseTimeout,
                                                                           MediaType defaultMediaType,
                                                                           StreamingHelper streamingHelper);

    /**
     * Same request shape as request, but the future's output is typed as a String instead of a
     * stream.
     */
    CompletableFuture<Result<String, HttpResponseAttributes>> bodylessRequest(RestRequestBuilder request,
                                                                              int responseTimeout,
                                                                              MediaType defaultMediaType,
                                                                              StreamingHelper streamingHelper);

    /**
     * The timeout is passed separately from the settings, which carry the path, method, accepted
     * status codes and check expressions.
     */
    ConnectionValidationResult validate(ConnectionValidationSettings connectionValidationSettings, int connectionTestTimeout);

    String getBaseUri();

    void stop();

    /**
     * Values that expressions see as {@code connection}; none by default.
     */
    default Object getBindings() {
        return null;
    }
}
