/*
 * Contract for a REST connection. There are two asynchronous request forms: one completes with an
 * InputStream body and the other with a String body, both with HttpResponseAttributes. It also
 * declares a validation call driven by ConnectionValidationSettings, base URI access and stop.
 * Each request call gets its own response timeout, default response media type and
 * StreamingHelper, so these are chosen per call rather than fixed on the connection.
 */
package com.garletia.connectivity.chainedoneconnector.rest.commons.api.connection;

import com.garletia.connectivity.chainedoneconnector.rest.commons.api.connection.validation.ConnectionValidationSettings;
import com.garletia.connectivity.chainedoneconnector.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.chainedoneconnector.rest.commons.internal.util.RestRequestBuilder;

import java.io.InputStream;
import java.util.concurrent.CompletableFuture;

import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;

public interface RestConnection {


  CompletableFuture<Result<InputStream, HttpResponseAttributes>> request(RestRequestBuilder restRequestBuilder, int responseTimeout, MediaType defaultResponseMediaType, StreamingHelper streamingHelper);

  CompletableFuture<Result<String, HttpResponseAttributes>> bodylessRequest(RestRequestBuilder restRequestBuilder, int responseTimeout, MediaType defaultResponseMediaType, StreamingHelper streamingHelper);


  /**
   * The settings carry the status codes and expressions to check; the timeout is a separate
   * argument, not part of the settings.
   */
  ConnectionValidationResult validate(ConnectionValidationSettings connectionValidationSettings, int defaultResponseTimeoutMillis);

  String getBaseUri();

  void stop();
}
