/*
 * Polling trigger base that, on start, checks its DataWeave expressions, opens a connection,
 * resolves parameter values, evaluates a start value and builds a backoff caller that retries only
 * too-many-requests errors. Each poll pulls pages from the paging provider through that caller
 * until a page has no items, and hands every item to the poll context. For each item, the event
 * expression reshapes it into a byte stream. The watermark and identity expressions are evaluated
 * against a context binding the page, response, watermark, start value, parameters, configuration,
 * connection and item. Subclasses supply the request binding, parameter values and paging
 * provider, and run their own setup in doInstancesStart, which doStart calls last.
 */
package com.garletia.connectivity.rest.commons.api.source;

import static com.garletia.connectivity.rest.commons.api.dw.DWBindings.RESPONSE;
import static com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils.closeStream;
import static com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils.getTypedValueOrNull;
import static com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils.isBlank;
import static com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils.isNotBlank;
import static java.lang.String.format;
import static java.util.Collections.emptyList;
import static org.mule.runtime.api.metadata.MediaType.APPLICATION_JSON;
import static org.slf4j.LoggerFactory.getLogger;

import com.garletia.connectivity.rest.commons.api.backoff.RandomizedExponentialBackoffCaller;
import com.garletia.connectivity.rest.commons.api.backoff.Result;
import com.garletia.connectivity.rest.commons.api.backoff.RetriableCallerConfiguration;
import com.garletia.connectivity.rest.commons.api.binding.HttpRequestBinding;
import com.garletia.connectivity.rest.commons.api.configuration.RestConfiguration;
import com.garletia.connectivity.rest.commons.api.connection.RestConnection;
import com.garletia.connectivity.rest.commons.api.dw.HttpResponseDWBinding;
import com.garletia.connectivity.rest.commons.api.error.RequestException;
import com.garletia.connectivity.rest.commons.api.error.RestError;
import com.garletia.connectivity.rest.commons.api.error.SourceStartingException;
import com.garletia.connectivity.rest.commons.api.operation.ConfigurationOverrides;
import com.garletia.connectivity.rest.commons.api.operation.HttpResponseAttributes;
import com.garletia.connectivity.rest.commons.api.operation.paging.RestPagingProvider;
import com.garletia.connectivity.rest.commons.api.operation.paging.RestPagingProvider.PaginationResponse;
import com.garletia.connectivity.rest.commons.internal.util.DwUtils;
import com.garletia.connectivity.rest.commons.internal.util.StreamUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.function.Consumer;

import javax.inject.Inject;

import org.mule.runtime.api.connection.ConnectionException;
import org.mule.runtime.api.connection.ConnectionProvider;
import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.BindingContext.Builder;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.el.ValidationResult;
import org.mule.runtime.api.exception.MuleException;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.extension.api.annotation.param.Config;
import org.mule.runtime.extension.api.annotation.param.Connection;
import org.mule.runtime.extension.api.annotation.param.Optional;
import org.mule.runtime.extension.api.annotation.param.Parameter;
import org.mule.runtime.extension.api.annotation.param.ParameterGroup;
import org.mule.runtime.extension.api.connectivity.oauth.AccessTokenExpiredException;
import org.mule.runtime.extension.api.runtime.source.PollContext;
import org.mule.runtime.extension.api.runtime.source.PollContext.PollItem;
import org.mule.runtime.extension.api.runtime.source.PollingSource;
import org.mule.runtime.extension.api.runtime.source.SourceCallbackContext;
import org.slf4j.Logger;

/**
 * Emits each page item as an InputStream payload with Object attributes, one poll item per element
 * of a fetched page.
 */
public abstract class PaginatedBasedRestPollingSource extends PollingSource<InputStream, Object> {

  private static final Logger LOGGER = getLogger(PaginatedBasedRestPollingSource.class);
  /**
   * Same binding name is used in the event-transform context and in the watermark/identity
   * context, so expressions refer to the current element as item in both.
   */
  private static final String ITEM_BINDING = "item";

  @Config
  protected RestConfiguration config;
  @Connection
  private ConnectionProvider<RestConnection> connectionProvider;
  @Inject
  private ExpressionLanguage expressionLanguage;

  /**
   * Opened in doStart and released in doStop; it is also bound as connection in every expression
   * context, so it must exist before any expression runs.
   */
  protected RestConnection connection;

  protected final String watermarkExpression;
  protected final String identityExpression;
  protected final String requestBodyExpression;

  protected final String eventExpression;
  protected final String startValueExpression;
  /**
   * Evaluated once per start and bound as startValue in every watermark and identity evaluation.
   */
  private TypedValue<?> startValue;
  /**
   * Resolved once in doStart from the subclass's parameter values; it feeds the start value
   * context and every per-item context as parameters.
   */
  private Map<String, Object> parameterBindings;

  /**
   * Not assigned in this class; poll calls getFullPage and cleanPagingAttributes on it, so a
   * subclass must set it before the first poll.
   */
  protected RestPagingProvider baseOperationPagingProvider;


  /**
   * The amount of times to retry an http call that failed due to 429
   * (too many requests) status code.
   */
  @Parameter
  @Optional(defaultValue = "1")
  private int restSdk_maxRetries;

  /**
   * Passed with the retry count as the second argument of the retry configuration the backoff
   * caller is built from.
   */
  @Parameter
  @Optional(defaultValue = "900000")
  private int restSdk_maxWaitingValue;

  @ParameterGroup(name = "Connector Overrides")
  protected ConfigurationOverrides overrides;

  /**
   * Built in doStart, so poll depends on doStart having run first.
   */
  private RandomizedExponentialBackoffCaller<PaginationResponse> randomizedExponentialBackoffCaller;

  public PaginatedBasedRestPollingSource(String watermarkExpression, String identityExpression,
                                         String requestBodyExpression, String eventExpression, String startValueExpression) {
    this.watermarkExpression = watermarkExpression;
    this.identityExpression = identityExpression;
    this.requestBodyExpression = requestBodyExpression;
    this.eventExpression = eventExpression;
    this.startValueExpression = startValueExpression;
  }

  @Override
  protected void doStart() throws MuleException {
    // Blank or null expressions pass through validateExpression unchecked, so optional expressions
    // may be left empty.
    validateExpression(watermarkExpression);
    validateExpression(identityExpression);
    validateExpression(requestBodyExpression);
    validateExpression(startValueExpression);

    // Only bindings that DwUtils recognises as expressions are validated; literal binding values
    // are left as they are.
    for (String bindingExpression : getParameterBinding().getAllBindingExpressions()) {
      if (DwUtils.isExpression(bindingExpression)) {
        validateExpression(bindingExpression);
      }
    }

    // Connecting before the start value is evaluated matters because that evaluation binds
    // connection.getBindings().
    connection = connectionProvider.connect();

    // The parameter bindings must be set before evaluateStartValue, because the start value
    // expression can refer to parameters.
    parameterBindings = StreamUtils.resolveCursorProvider(getParameterValues());

    evaluateStartValue();

    // Retries hinge only on the predicate below; the caller gets its retry count and waiting limit
    // from the two optional parameters.
    randomizedExponentialBackoffCaller =
        new RandomizedExponentialBackoffCaller<PaginationResponse>(new RetriableCallerConfiguration(restSdk_maxRetries,
                                                                                                    restSdk_maxWaitingValue)) {

          @Override
          public boolean isRetriable(Result result) {
            // Exact class comparison means a subclass of RequestException is not retried even when
            // its type is TOO_MANY_REQUESTS.
            if (result.isError() && result.getResult().getClass().equals(RequestException.class)
                && ((RequestException) result.getResult()).getType().equals(RestError.TOO_MANY_REQUESTS)) {
              return true;
            } else {
              return false;
            }
          }
        };

    // Runs after connection, parameters, start value and caller are set, so subclass start logic
    // can rely on all of them.
    doInstancesStart();
  }

  protected abstract void doInstancesStart();

  /**
   * The start value context holds only parameters, configuration and connection; payload,
   * watermark and item are not bound here.
   */
  private void evaluateStartValue() {
    BindingContext.Builder builder = BindingContext.builder();
    addParametersBinding(builder);
    addConfigAndConnectionBinding(builder);

    BindingContext bindingContext = builder.build();
    startValue = getStartValue(bindingContext);
  }

  /**
   * Evaluated without a target data type, so the expression's own result type is kept; subclasses
   * may override.
   */
  protected TypedValue<?> getStartValue(BindingContext bindingContext) {
    return getExpressionLanguage().evaluate(startValueExpression, bindingContext);
  }

  @Override
  protected void doStop() {
    connectionProvider.disconnect(connection);
  }

  protected abstract HttpRequestBinding getParameterBinding();

  protected abstract Map<String, Object> getParameterValues();

  protected abstract String getPathTemplate();

  /**
   * Used only to tag log messages with the concrete trigger class name.
   */
  protected String getId() {
    return this.getClass().getSimpleName();
  }

  protected RestConfiguration getConfig() {
    return config;
  }

  protected ExpressionLanguage getExpressionLanguage() {
    return expressionLanguage;
  }

  protected RestConnection getConnection() {
    return connection;
  }

  /**
   * Use {@link RandomizedExponentialBackoffCaller} in order to make requests to endpoint.
   * 
   * @param pollContext
   * @return a {@link RestPagingProvider.PaginationResponse} from the {@link RandomizedExponentialBackoffCaller}, or an
   *         empty one if the call is interrupted.
   */
  private PaginationResponse getItemsByPageBackoff(PollContext<InputStream, Object> pollContext) {
    // An interruption clears paging state and returns a response with no items, which ends poll's
    // page loop.
    try {
      return randomizedExponentialBackoffCaller.call(() -> getBackoffResultGetCaller(pollContext));
    } catch (InterruptedException e) {
      LOGGER.warn(format("Trigger '%s': Mule runtime exception found while executing poll: '%s'",
                         getId(), e.getMessage()),
                  e);
      baseOperationPagingProvider.cleanPagingAttributes();
      return new PaginationResponse(null, null, emptyList());
    }
  }

  /**
   * Make requests to endpoints for the triggers.
   * 
   * @param pollContext
   * @return a {@link Result} with the {@link PaginationResponse} or with the exception in case an error occurred.
   */
  private Result getBackoffResultGetCaller(PollContext<InputStream, Object> pollContext) {
    // Every failure below is wrapped in a Result rather than thrown, so the backoff caller's
    // isRetriable check decides what happens next.
    try {
      return new Result(baseOperationPagingProvider.getFullPage(connection));
    } catch (AccessTokenExpiredException e) {
      // Paging state is cleared first, then the runtime is told of the connection problem through
      // the poll context; the error Result is not retriable because its class is not
      // RequestException.
      baseOperationPagingProvider.cleanPagingAttributes();
      LOGGER.info(format("Trigger '%s': about to notify access token expiration to runtime...",
                         getId()),
                  e);
      pollContext.onConnectionException(new ConnectionException(e));
      LOGGER.info(format("Trigger '%s': access token expiration notified to runtime.", getId()), e);
      return new Result(e);
    } catch (RequestException e) {
      // Unlike the other failures, paging state is kept here, so a retried too-many-requests call
      // resumes with the same paging attributes.
      return new Result(e);
    } catch (MuleRuntimeException e) {
      // Paging state is cleared so a failed page does not leave stale paging attributes behind.
      baseOperationPagingProvider.cleanPagingAttributes();
      LOGGER.warn(format("Trigger '%s': Mule runtime exception found while executing poll: '%s'",
                         getId(), e.getMessage()),
                  e);
      return new Result(e);
    }
  }

  /**
   * Make request to endpoints in the method {@link PaginatedBasedRestPollingSource#getItemsByPageBackoff()} and after that
   * adds to the {@link PollItem} the result of the triggers.
   * 
   * @param pollContext
   */
  @Override
  public void poll(PollContext<InputStream, Object> pollContext) {
    // Null on the first poll; the same value is bound for every item in this poll, since item
    // watermarks are set on poll items rather than fed back here.
    Serializable watermark = (Serializable) pollContext.getWatermark().orElse(null);

    PaginationResponse paginationResponse = getItemsByPageBackoff(pollContext);

    // Pages are fetched until one comes back empty: pages of 3, 2 and 0 items mean three fetches
    // and five accepted items.
    while (!paginationResponse.getItems().isEmpty()) {
      for (TypedValue<String> item : paginationResponse.getItems()) {
        pollContext.accept(getPollItemConsumer(paginationResponse.getFullPage(),
                                               paginationResponse.getAttributes(), watermark, item));
      }

      paginationResponse = getItemsByPageBackoff(pollContext);
    }

    // Paging attributes are reset once the empty page ends the loop.
    baseOperationPagingProvider.cleanPagingAttributes();
  }

  /**
   * Set in the {@link PollItem} the values and content of the result and other data of the triggers from request executed
   * in method {@link PaginatedBasedRestPollingSource#getItemsByPageBackoff()}.
   * 
   * @param fullPage
   * @param attributes
   * @param watermark
   * @param item
   * @return a {@link Consumer} to use in the {@link PaginatedBasedRestPollingSource#poll()}.
   */
  private Consumer<PollItem<InputStream, Object>> getPollItemConsumer(TypedValue<String> fullPage,
                                                                      HttpResponseAttributes attributes, Serializable watermark,
                                                                      TypedValue<String> item) {
    // The consumer runs when the poll context accepts the item; watermark and id are evaluated
    // only when their expressions are non-blank.
    return pollItem -> {
      TypedValue<InputStream> inputStreamTypedValue = getEvent(item);
      org.mule.runtime.extension.api.runtime.operation.Result<InputStream, Object> itemResult =
          org.mule.runtime.extension.api.runtime.operation.Result.<InputStream, Object>builder()
              .output(inputStreamTypedValue.getValue())
              .mediaType(inputStreamTypedValue.getDataType().getMediaType()).build();
      pollItem.setResult(itemResult);
      if (isNotBlank(watermarkExpression)) {
        pollItem.setWatermark(getItemWatermark(fullPage, attributes, watermark, item));
      }
      if (isNotBlank(identityExpression)) {
        pollItem.setId(getIdentity(fullPage, attributes, watermark, item));
      }
    };
  }

  /**
   * The watermark expression's result is coerced to this type; string by default, overridable by
   * subclasses.
   */
  protected DataType getWatermarkDataType() {
    return DataType.STRING;
  }

  private Serializable getItemWatermark(TypedValue<String> fullPage, HttpResponseAttributes attributes,
                                        Serializable currentWatermark, TypedValue<String> item) {
    // The evaluated value is cast to Serializable, so the watermark expression must yield a
    // serializable result.
    return (Serializable) expressionLanguage
        .evaluate(watermarkExpression, getWatermarkDataType(),
                  buildContext(fullPage, attributes, currentWatermark, item))
        .getValue();
  }

  private String getIdentity(TypedValue<String> fullPage, HttpResponseAttributes attributes, Serializable currentWatermark,
                             TypedValue<String> item) {
    return (String) expressionLanguage
        .evaluate(identityExpression, DataType.STRING, buildContext(fullPage, attributes, currentWatermark, item))
        .getValue();
  }

  @SuppressWarnings("unchecked")
  private TypedValue<InputStream> getEvent(TypedValue<String> item) {
    // With no event expression the item passes through unchanged; otherwise it is evaluated
    // against only the item binding, targeting the item's own data type, and the result's toString
    // becomes the new value.
    if (eventExpression != null) {
      TypedValue<?> eventTransform = expressionLanguage.evaluate(eventExpression, item.getDataType(),
                                                                 BindingContext.builder().addBinding(ITEM_BINDING, item).build());
      item = new TypedValue<>(eventTransform.getValue().toString(), eventTransform.getDataType());
    }
    // The string is encoded with the charset of the item's media type, or the JVM default charset
    // when none is declared. The item's data type, including its media type, is carried over unchanged.
    return new TypedValue<>(new ByteArrayInputStream(item.getValue()
        .getBytes(item.getDataType().getMediaType().getCharset().orElse(Charset.defaultCharset()))), item.getDataType());
  }

  private void validateExpression(String expression) throws SourceStartingException {
    // Null or blank expressions are treated as absent and never reach the validator.
    if (isBlank(expression)) {
      return;
    }

    ValidationResult validationResult = expressionLanguage.validate(expression);
    if (!validationResult.isSuccess()) {
      throw new SourceStartingException(format("Expression is not valid: %s", expression));
    }
  }

  private BindingContext buildContext(TypedValue<String> fullPage, HttpResponseAttributes attributes,
                                      Serializable currentWatermark, TypedValue<String> item) {
    // payload and response carry the whole page, while the single element is bound separately as
    // item.
    final HttpResponseDWBinding httpResponseDWBinding = new HttpResponseDWBinding(fullPage, attributes);
    Builder builder = BindingContext.builder()
        .addBinding("payload", fullPage)
        .addBinding(RESPONSE.getBinding(), TypedValue.of(httpResponseDWBinding))
        .addBinding("watermark", TypedValue.of(currentWatermark))
        .addBinding("startValue", startValue);

    addParametersBinding(builder);
    addConfigAndConnectionBinding(builder);

    // A null item simply leaves the item binding out of the context.
    if (item != null) {
      builder.addBinding(ITEM_BINDING, item);
    }

    return builder.build();
  }

  private void addParametersBinding(Builder builder) {
    // Wraps the parameter map resolved at start, so every context sees the same values for the
    // life of the source.
    builder.addBinding("parameters", TypedValue.of(parameterBindings));
  }

  private void addConfigAndConnectionBinding(Builder builder) {
    // Both are read from the current config and connection on every call, so the connection must
    // already be open.
    builder
        .addBinding("configuration", getTypedValueOrNull(config.getBindings()))
        .addBinding("connection", getTypedValueOrNull(connection.getBindings()));
  }

  @Override
  public void onRejectedItem(org.mule.runtime.extension.api.runtime.operation.Result<InputStream, Object> result,
                             SourceCallbackContext callbackContext) {
    // The rejected item's stream is closed so the bytes built in getEvent are released.
    if (result.getOutput() != null) {
      closeStream(result.getOutput());
    }
    LOGGER.debug("Item Rejected");
  }

  /**
   * JSON is the default response media type; subclasses may override it.
   */
  protected MediaType getDefaultResponseMediaType() {
    return APPLICATION_JSON;
  }
}
