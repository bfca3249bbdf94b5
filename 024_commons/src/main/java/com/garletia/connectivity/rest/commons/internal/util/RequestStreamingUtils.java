/*
 * Runs one request through the connection, blocks on its future, then reads the body into a string
 * typed value and repackages it with the response attributes and media type. The configuration
 * overloads only settle the default media type's charset and fall back to
 * DEFAULT_RESPONSE_TIMEOUT; the int overload does the work. Interruption and checked failures
 * become MuleRuntimeException, while runtime failures from the connection are rethrown unchanged.
 */
package com.garletia.connectivity.rest.commons.internal.util;

import java.io.InputStream;
import java.util.concurrent.ExecutionException;

import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;

import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.runtime.operation.Result;

/**
 * Sends a request and waits for the whole response body as a string. A failed request throws the error the
 * connection raised for it, e.g. a {@code RequestException}.
 */
public final class RequestStreamingUtils {

  /**
   * Milliseconds to wait for a response when no operation override bounds it.
   */
  public static final int DEFAULT_RESPONSE_TIMEOUT = 60000;

  private RequestStreamingUtils() {}

  /**
   * The body is decoded with the charset of the response, else the configuration's.
   */
  public static Result<TypedValue<String>, HttpResponseAttributes> doRequestAndConsumeString(RestConnection connection,
                                                                                            RestConfiguration config,
                                                                                            RestRequestBuilder requestBuilder,
                                                                                            MediaType defaultResponseMediaType) {
    // A charset already on the default media type wins; otherwise the configuration's is added,
    // e.g. text/plain with a UTF-16 configuration becomes text/plain; charset=UTF-16.
    MediaType withCharset = defaultResponseMediaType.getCharset().isPresent() ? defaultResponseMediaType
        : defaultResponseMediaType.withCharset(config.getCharset());
    // This path always waits the default 60000 ms.
    return doRequestAndConsumeString(connection, DEFAULT_RESPONSE_TIMEOUT, requestBuilder, withCharset);
  }

  public static Result<TypedValue<String>, HttpResponseAttributes> doRequestAndConsumeString(RestConnection connection,
                                                                                            RestConfiguration config,
                                                                                            RestRequestBuilder requestBuilder,
                                                                                            MediaType defaultResponseMediaType,
                                                                                            ExpressionLanguage expressionLanguage) {
    return doRequestAndConsumeString(connection, config, requestBuilder, defaultResponseMediaType);
  }

  public static Result<TypedValue<String>, HttpResponseAttributes> doRequestAndConsumeString(RestConnection connection,
                                                                                            int responseTimeout,
                                                                                            RestRequestBuilder requestBuilder,
                                                                                            MediaType defaultResponseMediaType) {
    try {
      // get() blocks the calling thread until the connection completes the future; the last
      // argument is passed as null.
      Result<InputStream, HttpResponseAttributes> result =
          connection.request(requestBuilder, responseTimeout, defaultResponseMediaType, null).get();
      // The server's media type wins; the default covers responses that carry none.
      MediaType mediaType = result.getMediaType().orElse(defaultResponseMediaType);
      // Both the response's media type and the default are handed over so the charset can come
      // from the response first and the default second.
      TypedValue<String> body = RestSdkUtils.consumeStringAndClose(result.getOutput(), mediaType,
                                                                   RestSdkUtils.resolveCharset(result.getMediaType(),
                                                                                               defaultResponseMediaType));
      // Missing attributes are carried as null rather than failing the call.
      return Result.<TypedValue<String>, HttpResponseAttributes>builder().output(body)
          .attributes(result.getAttributes().orElse(null)).mediaType(mediaType).build();
    } catch (InterruptedException e) {
      // Restores the interrupt flag that catching InterruptedException cleared, so callers up the
      // stack still see it.
      Thread.currentThread().interrupt();
      throw new MuleRuntimeException(I18nMessageFactory.createStaticMessage("Request interrupted"), e);
    } catch (ExecutionException e) {
      // Unwrapping lets callers catch the connection's own exception, such as a RequestException
      // with its error type and body, rather than an ExecutionException.
      if (e.getCause() instanceof RuntimeException) {
        throw (RuntimeException) e.getCause();
      }
      // A checked cause cannot be rethrown as is, so it is wrapped, the message naming the cause.
      throw new MuleRuntimeException(I18nMessageFactory.createStaticMessage("Request failed: " + e.getCause()), e.getCause());
    }
  }
}
