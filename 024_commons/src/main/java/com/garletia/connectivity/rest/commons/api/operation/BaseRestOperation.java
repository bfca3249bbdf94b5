package com.garletia.connectivity.rest.commons.api.operation;

import java.io.InputStream;
import java.util.concurrent.CompletionException;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;

import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;

/**
 * Base class of REST operations: sends the request and completes the callback with the response, or with the
 * error that the connection raised for it.
 */
public abstract class BaseRestOperation {

  protected void doRequest(RestConfiguration config, RestConnection connection, RestRequestBuilder builder,
                           int responseTimeoutMillis, StreamingHelper streamingHelper,
                           CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    connection.request(builder, responseTimeoutMillis, resolveDefaultResponseMediaType(config), streamingHelper)
        .whenComplete((result, error) -> {
          if (error != null) {
            callback.error(unwrap(error));
          } else {
            callback.success(result);
          }
        });
  }

  protected void doVoidRequest(RestConnection connection, RestRequestBuilder builder, int responseTimeoutMillis,
                               StreamingHelper streamingHelper, CompletionCallback<String, HttpResponseAttributes> callback) {
    connection.bodylessRequest(builder, responseTimeoutMillis, MediaType.APPLICATION_JSON, streamingHelper)
        .whenComplete((result, error) -> {
          if (error != null) {
            callback.error(unwrap(error));
          } else {
            callback.success(result);
          }
        });
  }

  /**
   * The configured default response media type with the configured charset.
   */
  protected MediaType resolveDefaultResponseMediaType(RestConfiguration config) {
    return MediaType.parse(config.getDefaultResponseMediaType()).withCharset(config.getCharset());
  }

  private static Throwable unwrap(Throwable error) {
    return error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
  }
}
