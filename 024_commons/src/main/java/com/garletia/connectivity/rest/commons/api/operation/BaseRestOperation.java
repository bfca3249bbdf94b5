package com.garletia.connectivity.rest.commons.api.operation;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletionException;
import java.util.function.BiConsumer;

import javax.inject.Inject;

import com.garletia.connectivity.rest.commons.api.binding.HttpRequestBinding;
import com.garletia.connectivity.rest.commons.api.binding.HttpResponseBinding;
import com.garletia.connectivity.rest.commons.api.binding.ParameterBinding;
import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.internal.util.DwUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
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

  @SuppressWarnings({"unchecked", "rawtypes"})
  private static BiConsumer<Result<?, HttpResponseAttributes>, Throwable> completing(CompletionCallback callback) {
    return (result, error) -> {
      if (error != null) {
        callback.error(unwrap(error));
      } else {
        callback.success(result);
      }
    };
  }

  private static Throwable unwrap(Throwable error) {
    return error instanceof CompletionException && error.getCause() != null ? error.getCause() : error;
  }
}
