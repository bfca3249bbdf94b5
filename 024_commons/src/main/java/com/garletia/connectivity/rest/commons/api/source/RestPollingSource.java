/*
 * Runs a REST request on every poll of the runtime and splits the response into separate items.
 * doStart validates each non-blank expression, opens the connection and evaluates the start value
 * once. poll builds the request from the subclass's path template, URI parameters, headers, query
 * parameters and optional body, evaluating each expression against the current watermark. It then
 * consumes the response into a string, splits it with itemsExpression and hands each item to the
 * runtime with an optional per-item watermark and identity. The connection field is shared by
 * doStart, poll and doStop, so poll relies on doStart having run first.
 */
package com.garletia.connectivity.rest.commons.api.source;

import com.garletia.connectivity.rest.commons.api.binding.HttpRequestBinding;
import com.garletia.connectivity.rest.commons.api.binding.ParameterBinding;
import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.configuration.StreamingType;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.error.SourceStartingException;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.internal.util.DwUtils;
import com.garletia.connectivity.rest.commons.internal.util.FromCursorProviderInputStream;
import com.garletia.connectivity.rest.commons.internal.util.RequestStreamingUtils;
import com.garletia.connectivity.rest.commons.internal.util.RestRequestBuilder;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import javax.inject.Inject;

import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.el.ValidationResult;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.core.internal.streaming.bytes.ByteArrayCursorStreamProvider;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.runtime.operation.Result;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.PollingSource;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class RestPollingSource extends PollingSource<InputStream, HttpResponseAttributes> {

  private static final Logger LOGGER = LoggerFactory.getLogger(RestPollingSource.class);
  @Config
  private RestConfiguration config;

  @Connection
  private ConnectionProvider<RestConnection> connectionProvider;

  @Inject
  private ExpressionLanguage expressionLanguage;

  /**
   * Set by doStart and released by doStop; it stays null until the source has started.
   */
  protected RestConnection connection;
  protected final String watermarkExpression;
  protected final String identityExpression;
  protected final String itemsExpression;
  protected final String requestBodyExpression;
  protected final String eventExpression;
  protected final String startValueExpression;
  /**
   * Assigned only in doStart and only when startValueExpression is not blank; otherwise it stays
   * null, and the first poll binds null as "watermark".
   */
  private Serializable startValue;

  public RestPollingSource(String itemsExpression, String watermarkExpression, String identityExpression,
                               String requestBodyExpression) {
    // Passing null for the event and start value expressions means items are emitted as returned
    // and the first poll starts with a null watermark.
    this(itemsExpression, watermarkExpression, identityExpression, requestBodyExpression, null, null);
  }

  /**
   * eventExpression, when not blank, turns each item into the event handed to the runtime.
   * startValueExpression, when not blank, gives the watermark of a first poll that has no stored one.
   */
  public RestPollingSource(String itemsExpression, String watermarkExpression, String identityExpression,
                           String requestBodyExpression, String eventExpression, String startValueExpression) {
    // Only these two are required to be non-null. The other four may be null, which
    // validateExpression and the isNotBlank checks treat as absent. A blank watermarkExpression is
    // accepted, and items then carry no watermark.
    Objects.requireNonNull(watermarkExpression);
    Objects.requireNonNull(itemsExpression);
    this.watermarkExpression = watermarkExpression;
    this.identityExpression = identityExpression;
    this.itemsExpression = itemsExpression;
    this.requestBodyExpression = requestBodyExpression;
    this.eventExpression = eventExpression;
    this.startValueExpression = startValueExpression;
  }

  @Override
  protected void doStart() throws MuleException {
    // Any invalid expression throws SourceStartingException before connect is called, so a failed
    // start opens no connection.
    validateExpression(watermarkExpression);
    validateExpression(identityExpression);
    validateExpression(itemsExpression);
    validateExpression(requestBodyExpression);
    validateExpression(eventExpression);
    validateExpression(startValueExpression);

    // Binding values that are not expressions are sent as literal text, so only the expression
    // values are validated here.
    for (String bindingExpression : getParameterBinding().getAllBindingExpressions()) {
      if (DwUtils.isExpression(bindingExpression)) {
        validateExpression(bindingExpression);
      }
    }

    connection = connectionProvider.connect();

    // Evaluated once per start with payload and watermark bound to null and no item, so only
    // "parameters" can feed the start value. The cast fails with ClassCastException if the result
    // is not Serializable.
    if (RestSdkUtils.isNotBlank(startValueExpression)) {
      startValue = (Serializable) expressionLanguage
          .evaluate(startValueExpression, getWatermarkDataType(), buildContext(null, null, null)).getValue();
    }
  }

  @Override
  protected void doStop() {
    // Releases the connection that doStart opened.
    connectionProvider.disconnect(connection);
  }

  protected abstract HttpRequestBinding getParameterBinding();

  protected abstract MultiMap<String, TypedValue<?>> getParameterValues();

  /**
   * Values bound under "parameters" besides the source's own parameters; none unless overridden.
   */
  protected MultiMap<String, TypedValue<?>> getCustomParameterValues() {
    return new MultiMap<>();
  }

  protected abstract String getPathTemplate();

  protected abstract RestRequestBuilder getRequestBuilder(String path);

  @Override
  public void poll(PollContext<InputStream, HttpResponseAttributes> pollContext) {
    // On the first poll there is no stored watermark: the start value (null when there is none) is bound to "watermark".
    Serializable watermark = pollContext.getWatermark().orElse(startValue);

    // The whole response body is consumed into a string, read with the default response media
    // type, before any item is extracted.
    Result<TypedValue<String>, HttpResponseAttributes> result =
        RequestStreamingUtils.doRequestAndConsumeString(connection, config, getRestRequestBuilder(watermark),
                                                        getDefaultResponseMediaType());
    List<TypedValue<CursorStreamProvider>> items = getItems(result.getOutput(), watermark);

    // Every item gets its own consumer, but all of them share the response and the watermark that
    // was current when this poll began.
    for (TypedValue<CursorStreamProvider> item : items) {
      pollContext.accept(getPollItemConsumer(watermark, result, item));
    }
  }

  /**
   * The path, body, headers and query parameters are all evaluated against the same watermark, so
   * one poll sends one consistent request.
   */
  private RestRequestBuilder getRestRequestBuilder(Serializable watermark) {
    HttpRequestBinding parameterBinding = getParameterBinding();
    RestRequestBuilder requestBuilder = getRequestBuilder(buildRequestPath(getPathTemplate(), parameterBinding.getUriParams(),
                                                                           watermark));

    TypedValue<InputStream> requestBody = getRequestBody(watermark);

    // getRequestBody returns null when no body expression is set, and the request is then sent
    // without a body.
    if (requestBody != null) {
      requestBuilder.setBody(requestBody, StreamingType.AUTO);
    }
    parameterBinding.getHeaders()
        .forEach(binding -> requestBuilder.addHeader(binding.getKey(), getParameterValue(binding.getValue(), watermark)));
    parameterBinding.getQueryParams()
        .forEach(binding -> requestBuilder.addQueryParam(binding.getKey(), getParameterValue(binding.getValue(), watermark)));
    return requestBuilder;
  }

  private Consumer<PollContext.PollItem<InputStream, HttpResponseAttributes>> getPollItemConsumer(Serializable watermark,
                                                                                      Result<TypedValue<String>, HttpResponseAttributes> result,
                                                                                      TypedValue<CursorStreamProvider> item) {
    // When eventExpression is set, its result is cast to String and re-encoded as UTF-8 bytes.
    // Otherwise the item's cursor provider is exposed directly as the event stream.
    return pollItem -> {
      InputStream inputStreamTypedValue = RestSdkUtils.isNotBlank(eventExpression)
          ? new ByteArrayInputStream(((String) expressionLanguage
              .evaluate(eventExpression, DataType.JSON_STRING, buildContext(result.getOutput(), watermark, item)).getValue())
                  .getBytes(StandardCharsets.UTF_8))
          : FromCursorProviderInputStream.of(item.getValue());
      Result<InputStream, HttpResponseAttributes> itemResult = Result.<InputStream, HttpResponseAttributes>builder()
          .output(inputStreamTypedValue)
          .attributes(result.getAttributes().orElse(null))
          .build();
      pollItem.setResult(itemResult);

      // The item's watermark is evaluated with the whole response as payload, the poll-start
      // watermark and this item bound.
      if (RestSdkUtils.isNotBlank(watermarkExpression)) {
        pollItem.setWatermark(getItemWatermark(result.getOutput(), watermark, item));
      }

      if (RestSdkUtils.isNotBlank(identityExpression)) {
        pollItem.setId(getIdentity(result.getOutput(), watermark, item));
      }
    };
  }

  private String buildRequestPath(String pathTemplate, List<ParameterBinding> uriParams,
                                  Serializable watermark) {
    // Without URI parameters the template is returned unchanged, even if it still holds
    // placeholders.
    if (uriParams.isEmpty()) {
      return pathTemplate;
    }

    Map<String, String> uriParamValues = new HashMap<>();
    uriParams.forEach(binding -> {
      uriParamValues.put(binding.getKey(), getParameterValue(binding.getValue(), watermark));
    });

    String path = pathTemplate;
    // Each "{key}" is replaced by its percent-encoded value. For example, "/users/{id}" with id "a
    // b" becomes "/users/" followed by encodePathSegment("a b"). A placeholder whose key is not
    // bound stays in the path as written.
    for (String key : uriParamValues.keySet()) {
      path = path.replace("{" + key + "}", RestRequestBuilder.encodePathSegment(uriParamValues.get(key)));
    }
    return path;
  }

  private String getParameterValue(String expression, Serializable watermark) {
    // A literal is returned as given. An expression is evaluated to a String with a null payload
    // and no item, so it can use only the watermark and "parameters".
    if (!DwUtils.isExpression(expression)) {
      return expression;
    }

    return (String) expressionLanguage.evaluate(expression, DataType.STRING, buildContext(null, watermark, null)).getValue();
  }

  /**
   * The type used both for the start value and for each item's watermark; subclasses override it
   * for non-string watermarks.
   */
  protected DataType getWatermarkDataType() {
    return DataType.STRING;
  }

  private Serializable getItemWatermark(TypedValue<String> payload, Serializable currentWatermark,
                                        TypedValue<CursorStreamProvider> item) {
    return (Serializable) expressionLanguage.evaluate(watermarkExpression, getWatermarkDataType(), buildContext(payload, currentWatermark, item))
        .getValue();
  }

  private String getIdentity(TypedValue<String> payload, Serializable currentWatermark, TypedValue<CursorStreamProvider> item) {
    return (String) expressionLanguage.evaluate(identityExpression, DataType.STRING, buildContext(payload, currentWatermark, item))
        .getValue();
  }

  /**
   * A DataType, or the media type of the body as a string.
   */
  protected Object getRequestBodyDataType() {
    return DataType.JSON_STRING;
  }

  private DataType requestBodyDataType() {
    Object dataType = getRequestBodyDataType();
    // A string names a media type. For example, "application/xml" yields a String DataType
    // carrying that media type.
    return dataType instanceof DataType ? (DataType) dataType
        : DataType.builder().type(String.class).mediaType((String) dataType).build();
  }

  private TypedValue<InputStream> getRequestBody(Serializable currentWatermark) {
    if (RestSdkUtils.isNotBlank(requestBodyExpression)) {
      TypedValue<?> body =
          expressionLanguage.evaluate(requestBodyExpression, requestBodyDataType(), buildContext(null, currentWatermark, null));

      // Consume the evaluated body into a string and expose it again as a stream
      Charset charset = RestSdkUtils.resolveCharset(Optional.empty(), getDefaultResponseMediaType());
      // The body is read fully using the charset resolved from the default response media type. It
      // is then re-encoded with that same charset, while the evaluated data type is kept for the
      // request.
      TypedValue<String> stringTypedValue = RestSdkUtils.consumeStringAndClose(body.getValue(), getDefaultResponseMediaType(),
                                                                               charset);
      return new TypedValue<>(new ByteArrayInputStream(stringTypedValue.getValue().getBytes(charset)), body.getDataType());
    }

    // null tells getRestRequestBuilder to send no body.
    return null;
  }

  private List<TypedValue<CursorStreamProvider>> getItems(TypedValue<String> payload, Serializable currentWatermark) {
    // itemsExpression sees the whole response as payload. Splitting with "default []" turns a null
    // result into zero items instead of an error.
    TypedValue<?> result = expressionLanguage.evaluate(itemsExpression, buildContext(payload, currentWatermark, null));
    Iterator<TypedValue<?>>
        splitResult =
        expressionLanguage.split("#[payload default []]", buildSplitContext(result));
    // The iterator can be walked only once. Collecting it into a list here resolves every item
    // before any item is accepted.
    Iterable<TypedValue<?>> iterable = () -> splitResult;
    return StreamSupport.stream(iterable.spliterator(), false)
        .map(this::getCursorStreamProviderValueFromSplitResult)
        .collect(Collectors.toList());
  }

  private TypedValue<CursorStreamProvider> getCursorStreamProviderValueFromSplitResult(TypedValue<?> typedValue) {
    // A cursor provider is kept as it is. A string is encoded with its media type's charset, or
    // the platform default when none is set. Any other value throws IllegalArgumentException,
    // which aborts the whole poll.
    if (typedValue.getValue() instanceof CursorStreamProvider) {
      return new TypedValue<>((CursorStreamProvider) typedValue.getValue(), typedValue.getDataType());
    } else if (typedValue.getValue() instanceof String) {
      return new TypedValue<>(new ByteArrayCursorStreamProvider(((String) typedValue.getValue())
          .getBytes(typedValue.getDataType().getMediaType().getCharset().orElse(Charset.defaultCharset()))),
                              typedValue.getDataType());
    } else {
      throw new IllegalArgumentException("Could not create CursorStreamProvider for type: " + typedValue.getValue().getClass());
    }
  }

  private void validateExpression(String expression) throws SourceStartingException {
    // A null or blank expression means the feature is unused and is not validated.
    if (RestSdkUtils.isBlank(expression)) {
      return;
    }

    ValidationResult validationResult = expressionLanguage.validate(expression);

    if (!validationResult.isSuccess()) {
      throw new SourceStartingException(String.format("Expression is not valid: %s", expression));
    }
  }

  private BindingContext buildSplitContext(TypedValue<?> payload) {
    return BindingContext.builder()
        .addBinding("payload", TypedValue.of(payload))
        .build();
  }

  /**
   * "payload" is bound even when it is null. "item" is bound only when one is given. "parameters"
   * is rebuilt on every evaluation, so it reflects the current parameter values.
   */
  private BindingContext buildContext(TypedValue<?> payload, Serializable currentWatermark, TypedValue<CursorStreamProvider> item) {
    BindingContext.Builder builder = BindingContext.builder()
        .addBinding("payload", payload)
        .addBinding("watermark", TypedValue.of(currentWatermark))
        .addBinding("parameters", TypedValue.of(parameters()));

    if (item != null) {
      builder.addBinding("item", item);
    }
    return builder.build();
  }

  private MultiMap<String, TypedValue<?>> parameters() {
    // The source's own values are copied first, then the custom values are added on top.
    MultiMap<String, TypedValue<?>> parameters = new MultiMap<>(getParameterValues());
    parameters.putAll(getCustomParameterValues());
    return parameters;
  }

  @Override
  public void onRejectedItem(Result<InputStream, HttpResponseAttributes> result, SourceCallbackContext callbackContext) {
    // Closes the stream of an item the runtime did not dispatch, so its buffered content is
    // released.
    if (result.getOutput() != null) {
      RestSdkUtils.closeStream(result.getOutput());
    }

    LOGGER.debug("Item Rejected");
  }

  /**
   * Used to read the polled response and to choose the charset for the request body.
   */
  protected MediaType getDefaultResponseMediaType() {
    return MediaType.APPLICATION_JSON;
  }
}
