package com.garletia.connectivity.rest.commons.api.operation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.CompletionException;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.stream.Stream;

import javax.inject.Inject;

import com.garletia.connectivity.rest.commons.api.binding.HttpRequestBinding;
import com.garletia.connectivity.rest.commons.api.binding.HttpResponseBinding;
import com.garletia.connectivity.rest.commons.api.binding.ParameterBinding;
import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.api.error.NullOnNotFoundErrorRequestErrorTypeProvider;
import com.garletia.connectivity.rest.commons.api.error.RequestException;
import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectivity.rest.commons.api.interception.descriptor.HttpResponseInterceptorDescriptor;
import com.garletia.connectivity.rest.commons.internal.util.DwUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.error.Throws;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.process.CompletionCallback;
import org.mule.runtime.extension.api.runtime.streaming.StreamingHelper;
import org.mule.runtime.http.api.HttpConstants;

/**
 * Base class of REST operations: sends the request and completes the callback with the response, or with the
 * error that the connection raised for it.
 */
public abstract class BaseRestOperation {

  @Inject
  private ExpressionLanguage expressionLanguage;

  protected void doRequest(RestConfiguration config, RestConnection connection, RestRequestBuilder builder,
                           int responseTimeoutMillis, StreamingHelper streamingHelper,
                           CompletionCallback<InputStream, HttpResponseAttributes> callback) {
    connection.request(builder, responseTimeoutMillis, resolveDefaultResponseMediaType(config), streamingHelper)
        .whenComplete(completing(callback));
  }

  /**
   * The response body is read into a string; generated operations without output declare a Void callback.
   */
  protected void doVoidRequest(RestConnection connection, RestRequestBuilder builder, int responseTimeoutMillis,
                               StreamingHelper streamingHelper, CompletionCallback<?, ?> callback) {
    connection.bodylessRequest(builder, responseTimeoutMillis, MediaType.APPLICATION_JSON, streamingHelper)
        .whenComplete(completing(callback));
  }

  /**
   * Hands the multipart body of the parts that {@code parts} adds to {@code request}, with the callback; a part that
   * can not be read completes the callback with the error.
   */
  protected <T, A> void withMultipart(Function<MultipartPayloadBuilder, MultipartPayloadBuilder> parts,
                                      CompletionCallback<T, A> callback,
                                      BiConsumer<TypedValue<InputStream>, CompletionCallback<T, A>> request) {
    TypedValue<InputStream> body;
    try {
      body = parts.apply(new MultipartPayloadBuilder()).build();
    } catch (UncheckedIOException e) {
      callback.error(e.getCause());
      return;
    }
    request.accept(body, callback);
  }

  /**
   * A request builder with the custom query parameters and headers of the request parameters, then the request
   * bindings, each evaluated (when it is an expression) with the parameter bindings bound as {@code parameters}.
   */
  protected RestRequestBuilder getRequestBuilderWithBindings(String baseUri, String path, HttpConstants.Method method,
                                                             RequestParameters requestParameters,
                                                             ConfigurationOverrides overrides, RestConnection connection,
                                                             RestConfiguration config,
                                                             Map<String, Object> parameterBindings,
                                                             Map<String, Object> customParameterBindings,
                                                             HttpRequestBinding requestBindings,
                                                             ExpressionLanguage expressionLanguage) {
    RestRequestBuilder builder = new RestRequestBuilder(baseUri, path, method, requestParameters);
    if (requestBindings == null || requestBindings.getAllBindingExpressions().isEmpty()) {
      return builder;
    }
    Map<String, Object> parameters = new HashMap<>(parameterBindings);
    parameters.putAll(customParameterBindings);
    BindingContext context = BindingContext.builder()
        .addBinding(DWBindings.PARAMETERS.getBinding(), TypedValue.of(parameters))
        .addBinding(DWBindings.CONFIGURATION.getBinding(), TypedValue.of(config.getBindings()))
        .addBinding(DWBindings.CONNECTION.getBinding(), TypedValue.of(connection.getBindings())).build();
    for (ParameterBinding binding : requestBindings.getUriParams()) {
      builder.addUriParam(binding.getKey(), evaluate(binding.getValue(), context, expressionLanguage));
    }
    for (ParameterBinding binding : requestBindings.getQueryParams()) {
      builder.addQueryParam(binding.getKey(), evaluate(binding.getValue(), context, expressionLanguage));
    }
    for (ParameterBinding binding : requestBindings.getHeaders()) {
      builder.addHeader(binding.getKey(), evaluate(binding.getValue(), context, expressionLanguage));
    }
    if (requestBindings.getBody() != null) {
      byte[] body = evaluate(requestBindings.getBody(), context, expressionLanguage).getBytes(config.getCharset());
      builder.setBody(new TypedValue<>(new ByteArrayInputStream(body), DataType.builder().type(InputStream.class)
          .mediaType(MediaType.parse(getRequestBodyMediaType())).build()), overrides.getStreamingType());
    }
    return builder;
  }

  protected ExpressionLanguage getExpressionLanguage() {
    return expressionLanguage;
  }

  /**
   * Media type of the request body; generated operations give their own.
   */
  protected String getRequestBodyMediaType() {
    return MediaType.APPLICATION_JSON.toRfcString();
  }

  /**
   * Media type of the response body; generated operations give their own.
   */
  protected String getResponseBodyMediaType() {
    return MediaType.APPLICATION_JSON.toRfcString();
  }

  /**
   * Request parameters bound to expressions; none by default.
   */
  protected HttpRequestBinding getRequestBindings() {
    return new HttpRequestBinding();
  }

  /**
   * Values bound to expressions over the response; none by default.
   */
  protected HttpResponseBinding getResponseBindings() {
    return new HttpResponseBinding();
  }

  /**
   * How the responses of this operation are intercepted: the configuration's descriptor.
   */
  protected HttpResponseInterceptorDescriptor getResponseInterceptorDescriptor(RestConfiguration config) {
    return config.getResponseInterceptorDescriptor();
  }

  /**
   * The configured default response media type with the configured charset.
   */
  protected MediaType resolveDefaultResponseMediaType(RestConfiguration config) {
    return MediaType.parse(config.getDefaultResponseMediaType()).withCharset(config.getCharset());
  }

  /**
   * The parameters of the map that no request binding sets: a bound parameter takes its binding's value.
   */
  protected Map<String, Object> filterParametersAlreadyBound(Map<String, Object> parameters, List<ParameterBinding> bindings) {
    Map<String, Object> unbound = new HashMap<>(parameters);
    bindings.forEach(binding -> unbound.remove(binding.getKey()));
    return unbound;
  }

  private static String evaluate(String expression, BindingContext context, ExpressionLanguage expressionLanguage) {
    return DwUtils.isExpression(expression)
        ? (String) expressionLanguage.evaluate(expression, DataType.STRING, context).getValue() : expression;
  }

  /**
   * Completes the callback: a not-found response of an operation that declares
   * {@link NullOnNotFoundErrorRequestErrorTypeProvider} gives a null output, and a response body binding gives its
   * expression, evaluated over the response, as the output.
   */
  @SuppressWarnings({"unchecked", "rawtypes"})
  private BiConsumer<Result<?, HttpResponseAttributes>, Throwable> completing(CompletionCallback callback) {
    return (result, error) -> {
      Throwable cause = error == null ? null : unwrap(error);
      if (cause instanceof RequestException && ((RequestException) cause).getType() == RestError.NOT_FOUND
          && returnsNullOnNotFound()) {
        callback.success(Result.builder().attributes(((RequestException) cause).getAttributes()).build());
      } else if (cause != null) {
        callback.error(cause);
      } else {
        callback.success(bindResponse(result));
      }
    };
  }

  private boolean returnsNullOnNotFound() {
    return Stream.of(getClass().getMethods()).map(method -> method.getAnnotation(Throws.class)).filter(Objects::nonNull)
        .anyMatch(thrown -> Arrays.asList(thrown.value()).contains(NullOnNotFoundErrorRequestErrorTypeProvider.class));
  }

  /**
   * The result whose output is the response body binding's expression evaluated over the response, with the
   * response as {@code payload} and its attributes as {@code attributes}; the result itself without such binding.
   */
  private Result<?, HttpResponseAttributes> bindResponse(Result<?, HttpResponseAttributes> result) {
    HttpResponseBinding responseBindings = getResponseBindings();
    if (responseBindings == null || responseBindings.getBody() == null) {
      return result;
    }
    MediaType mediaType = result.getMediaType().orElse(MediaType.APPLICATION_JSON);
    Charset charset = RestSdkUtils.resolveCharset(result.getMediaType(), mediaType);
    TypedValue<String> payload = RestSdkUtils.consumeStringAndClose(result.getOutput(), mediaType, charset);
    BindingContext context = BindingContext.builder().addBinding(DWBindings.PAYLOAD.getBinding(), payload)
        .addBinding(DWBindings.ATTRIBUTES.getBinding(), TypedValue.of(result.getAttributes().orElse(null))).build();
    Object output = getExpressionLanguage().evaluate(responseBindings.getBody(), DataType.JSON_STRING, context).getValue();
    return Result.<InputStream, HttpResponseAttributes>builder()
        .output(new ByteArrayInputStream(String.valueOf(output).getBytes(charset)))
        .attributes(result.getAttributes().orElse(null)).mediaType(mediaType).build();
  }

  private static Throwable unwrap(Throwable error) {
    return error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
  }
}
