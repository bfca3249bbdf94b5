/*
 * Sends requests through one shared client and maps their outcomes onto futures. request calls
 * send, which calls buildRequest, then sendAsync with the timeout and authentication, and wraps
 * the response in an interceptor when one is described. On completion, a transport failure goes
 * through sendFailure; otherwise the status either maps to an error for handleResponseError or
 * becomes a result through toResult. bodylessRequest reads the body of request's result into a
 * string, validate blocks on send for a single test request, and stop stops the client.
 */
package com.garletia.connectivity.rest.commons.api.connection;

import static com.garletia.connectivity.rest.commons.internal.util.ConnectionValidationUtils.connectionExceptionResult;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.http.HttpTimeoutException;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionException;

import com.garletia.connectivity.rest.commons.api.connection.validation.ConnectionValidationSettings;
import com.garletia.connectivity.rest.commons.api.connection.validation.ConnectionValidator;
import com.garletia.connectivity.rest.commons.api.error.RequestException;
import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectivity.rest.commons.api.interception.HttpResponseInterceptor;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.interception.HttpResponseInterceptorFactory;
import com.garletia.connectivity.rest.commons.internal.streaming.DataWeaveBasedStreamingHelper;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import org.mule.runtime.api.connection.ConnectionValidationResult;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.extension.api.exception.ModuleException;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.client.HttpClient;
import org.mule.runtime.http.api.client.HttpRequestOptions;
import org.mule.runtime.http.api.client.auth.HttpAuthentication;
import org.mule.runtime.http.api.domain.entity.ByteArrayHttpEntity;
import org.mule.runtime.http.api.domain.message.request.HttpRequest;
import org.mule.runtime.http.api.domain.message.request.HttpRequestBuilder;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * Sends the requests of a {@link RestRequestBuilder} through the host's {@link HttpClient}, adding the default
 * query parameters and headers of the connection, and turns each response into a {@link Result} whose attributes
 * are {@link HttpResponseAttributes}. A response with an error status fails the future with a
 * {@link RequestException} of the matching {@link RestError}; a request that gets no response in time fails it
 * with {@link RestError#TIMEOUT}, one that cannot reach the server with {@link RestError#CONNECTIVITY}.
 */
public class DefaultRestConnection implements RestConnection {

  /**
   * The base URI is only returned by getBaseUri; each request takes its URI from its own builder.
   */
  private final String baseUri;
  private final String configName;
  private final HttpClient httpClient;
  /**
   * May be null; it is passed as is into each request's options.
   */
  private final HttpAuthentication authentication;
  private final MultiMap<String, String> defaultQueryParams;
  private final MultiMap<String, String> defaultHeaders;
  /**
   * May be null, in which case response interceptors are skipped.
   */
  private final ExpressionLanguage expressionLanguage;

  public DefaultRestConnection(String baseUri, String configName, HttpClient httpClient,
                               HttpAuthentication authentication, MultiMap<String, String> defaultQueryParams,
                               MultiMap<String, String> defaultHeaders, ExpressionLanguage expressionLanguage) {
    this.baseUri = baseUri;
    this.configName = configName;
    this.httpClient = httpClient;
    this.authentication = authentication;
    // Null defaults become empty maps so buildRequest can iterate without checks.
    this.defaultQueryParams = defaultQueryParams != null ? defaultQueryParams : new MultiMap<>();
    this.defaultHeaders = defaultHeaders != null ? defaultHeaders : new MultiMap<>();
    this.expressionLanguage = expressionLanguage;
  }

  @Override
  public CompletableFuture<Result<InputStream, HttpResponseAttributes>> request(RestRequestBuilder requestBuilder,
                                                                               int responseTimeout,
                                                                               MediaType defaultResponseMediaType,
                                                                               StreamingHelper streamingHelper) {
    CompletableFuture<Result<InputStream, HttpResponseAttributes>> future = new CompletableFuture<>();
    // whenComplete sees either a response or a failure, never both; the early return keeps the
    // failure path from reading a null response.
    send(requestBuilder, responseTimeout, defaultResponseMediaType).whenComplete((response, failure) -> {
      if (failure != null) {
        future.completeExceptionally(sendFailure(failure, requestBuilder, responseTimeout));
        return;
      }
      // An empty lookup means the status counts as success and the body is streamed back.
      Optional<RestError> error = RestError.getErrorByCode(response.getStatusCode());
      try {
        if (error.isPresent()) {
          handleResponseError(response, defaultResponseMediaType, future, streamingHelper, error.get());
        } else {
          // The raw cast is needed because toResult returns an Object output, which is a stream
          // here because consumeBody is false.
          future.complete((Result) toResult(response, false, defaultResponseMediaType, streamingHelper));
        }
      } catch (RuntimeException e) {
        // a failure here would otherwise leave the future uncompleted
        future.completeExceptionally(e);
      }
    });
    return future;
  }

  @Override
  public CompletableFuture<Result<String, HttpResponseAttributes>> bodylessRequest(RestRequestBuilder requestBuilder,
                                                                                  int responseTimeout,
                                                                                  MediaType defaultResponseMediaType,
                                                                                  StreamingHelper streamingHelper) {
    // Errors raised by request pass through thenApply untouched, so callers see the same error
    // types.
    CompletableFuture<Result<InputStream, HttpResponseAttributes>> streamed =
        request(requestBuilder, responseTimeout, defaultResponseMediaType, streamingHelper);
    return streamed.thenApply(result -> {
      // The whole body is read into memory and closed; the charset comes from the response media
      // type, falling back to the default.
      TypedValue<String> body = RestSdkUtils.consumeStringAndClose(result.getOutput(),
                                                                   result.getMediaType().orElse(defaultResponseMediaType),
                                                                   RestSdkUtils.resolveCharset(result.getMediaType(),
                                                                                               defaultResponseMediaType));
      // Absent attributes or media type become null, not an empty Optional.
      return Result.<String, HttpResponseAttributes>builder().output(body.getValue())
          .attributes(result.getAttributes().orElse(null)).mediaType(result.getMediaType().orElse(null)).build();
    });
  }

  @Override
  public ConnectionValidationResult validate(ConnectionValidationSettings settings, int defaultResponseTimeoutMillis) {
    // The test request is built only from the base URI and the settings' path and method, with no
    // body.
    RestRequestBuilder requestBuilder = new RestRequestBuilder(baseUri, settings.getTestConnectionPath(), settings.getHttpMethod());
    try {
      // Blocks the calling thread until the response arrives or the timeout fails it; the response
      // is not run through the error-status mapping.
      HttpResponse response = send(requestBuilder, defaultResponseTimeoutMillis, MediaType.APPLICATION_JSON).get();
      return ConnectionValidator.validateConnectionResponse(response, settings);
    } catch (InterruptedException e) {
      // Restores the interrupt flag that get cleared, so callers can still see the interruption.
      Thread.currentThread().interrupt();
      return connectionExceptionResult("Test connection interrupted", e);
    } catch (Exception e) {
      // Any other failure, including one wrapped by get, becomes a failed validation result
      // instead of an exception.
      return connectionExceptionResult("Test connection request failed: " + e.getMessage(), e);
    }
  }

  private CompletableFuture<HttpResponse> send(RestRequestBuilder requestBuilder, int responseTimeout,
                                               MediaType defaultResponseMediaType) {
    HttpRequest request = buildRequest(requestBuilder);
    // The timeout is in milliseconds, as the timeout message in sendFailure shows.
    HttpRequestOptions options = HttpRequestOptions.builder().responseTimeout(responseTimeout)
        .authentication(authentication).build();
    CompletableFuture<HttpResponse> response = httpClient.sendAsync(request, options);
    // Without a descriptor or an expression language, the raw response future is returned
    // unchanged.
    if (requestBuilder.getResponseInterceptorDescriptor() == null || expressionLanguage == null) {
      return response;
    }
    // A new interceptor is built for every request that has a descriptor.
    HttpResponseInterceptor interceptor = new HttpResponseInterceptorFactory()
        .newHttpResponseInterceptor(requestBuilder.getResponseInterceptorDescriptor(), defaultResponseMediaType,
                                    new DataWeaveBasedStreamingHelper(expressionLanguage), expressionLanguage);
    com.garletia.connectivity.rest.commons.api.interception.HttpRequest interceptionRequest =
        new com.garletia.connectivity.rest.commons.api.interception.HttpRequest(request);
    // The interceptor runs before request inspects the status, so it can replace the response it
    // sees.
    return response.thenApply(r -> interceptor.intercept(interceptionRequest, r));
  }

  private static Throwable sendFailure(Throwable failure, RestRequestBuilder requestBuilder, int responseTimeout) {
    // Unwraps one CompletionException layer to test the real cause.
    Throwable cause = failure instanceof CompletionException && failure.getCause() != null ? failure.getCause() : failure;
    // Must come before the IOException check because HttpTimeoutException extends IOException;
    // reversing them would report timeouts as connectivity errors. With a 5000 ms timeout the
    // message reads "No response from <uri> within 5000 ms".
    if (cause instanceof HttpTimeoutException) {
      return new ModuleException("No response from " + requestBuilder.getUri() + " within " + responseTimeout + " ms",
                                 RestError.TIMEOUT, cause);
    }
    if (cause instanceof IOException) {
      return new ModuleException("Could not connect to " + requestBuilder.getUri() + ": " + cause, RestError.CONNECTIVITY,
                                 cause);
    }
    // Other failures are returned as received, still wrapped if they arrived wrapped.
    return failure;
  }

  /**
   * Builds the host request: URI, the connection's default query parameters and headers, then the builder's own.
   */
  protected HttpRequest buildRequest(RestRequestBuilder requestBuilder) {
    HttpRequestBuilder builder = HttpRequest.builder().method(requestBuilder.getMethod()).uri(requestBuilder.getUri());
    // Defaults go in first and the builder's entries after them; both are added, not replaced, so
    // the same name can be sent twice.
    defaultQueryParams.entryList().forEach(e -> builder.addQueryParam(e.getKey(), e.getValue()));
    requestBuilder.getQueryParams().entryList().forEach(e -> builder.addQueryParam(e.getKey(), e.getValue()));
    defaultHeaders.entryList().forEach(e -> builder.addHeader(e.getKey(), e.getValue()));
    requestBuilder.getHeaders().entryList().forEach(e -> builder.addHeader(e.getKey(), e.getValue()));
    TypedValue<InputStream> body = requestBuilder.getBody();
    if (body != null && body.getValue() != null) {
      // The whole request body is copied into a byte array before sending.
      byte[] content = org.mule.runtime.core.api.util.IOUtils.toByteArray(body.getValue());
      builder.entity(new ByteArrayHttpEntity(content));
    }
    return builder.build();
  }

  /**
   * The response as a result: the body as a stream, or read into a string when {@code consumeBody} is set; the
   * media type from the Content-Type header, else the default one.
   */
  protected Result<Object, HttpResponseAttributes> toResult(HttpResponse response, boolean consumeBody,
                                                            MediaType defaultResponseMediaType,
                                                            StreamingHelper streamingHelper) {
    MediaType mediaType = RestSdkUtils.getMediaType(response, defaultResponseMediaType);
    InputStream content = response.getEntity().getContent();
    // A response with no content still yields an empty stream, so callers never get a null output.
    Object output = content != null ? content : new ByteArrayInputStream(new byte[0]);
    if (consumeBody) {
      // The charset comes from the response media type and falls back to the default media type's
      // charset.
      output = RestSdkUtils.consumeStringAndClose(output, mediaType,
                                                  RestSdkUtils.resolveCharset(Optional.of(mediaType), defaultResponseMediaType))
          .getValue();
    }
    return Result.<Object, HttpResponseAttributes>builder().output(output)
        .attributes(new HttpResponseAttributes(response.getStatusCode(), response.getReasonPhrase(), response.getHeaders()))
        .mediaType(mediaType).build();
  }

  /**
   * Fails the future with a {@link RequestException} that carries the error, the response body and its attributes.
   */
  protected void handleResponseError(HttpResponse response, MediaType defaultResponseMediaType,
                                     CompletableFuture<Result<InputStream, HttpResponseAttributes>> future,
                                     StreamingHelper streamingHelper, RestError error) {
    // The body is consumed here so it can travel in the exception after the response is gone.
    Result<Object, HttpResponseAttributes> result = toResult(response, true, defaultResponseMediaType, streamingHelper);
    // The cast holds because consumeBody was true, so toResult produced a String.
    TypedValue<String> body = new TypedValue<>((String) result.getOutput(),
                                               org.mule.runtime.api.metadata.DataType.builder()
                                                   .mediaType(result.getMediaType().orElse(defaultResponseMediaType)).build());
    // get cannot fail here because toResult always sets the attributes.
    future.completeExceptionally(new RequestException(error, body, result.getAttributes().get()));
  }

  protected Optional<ExpressionLanguage> getExpressionLanguage() {
    return Optional.ofNullable(expressionLanguage);
  }

  @Override
  public String getBaseUri() {
    return baseUri;
  }

  public String getConfigName() {
    return configName;
  }

  @Override
  public void stop() {
    // Stopping the client ends every request made through this connection.
    httpClient.stop();
  }
}
