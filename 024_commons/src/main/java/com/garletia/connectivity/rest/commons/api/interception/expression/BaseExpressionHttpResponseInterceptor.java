package com.garletia.connectivity.rest.commons.api.interception.expression;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.api.interception.HttpResponseInterceptor;
import com.garletia.connectivity.rest.commons.api.interception.InterceptionHttpRequest;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import java.util.Objects;
import java.util.Optional;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

/**
 * A base {@link HttpResponseInterceptor} class to be used when the response should be processed through DataWeave
 * expressions.
 */
public abstract class BaseExpressionHttpResponseInterceptor implements HttpResponseInterceptor {

  /**
   * Fallback media type passed to RestSdkUtils.getMediaType when resolving the body's type. The
   * constructor guarantees it is never null.
   */
  protected MediaType defaultResponseMediaType;

  /**
   * Default constructor for {@link BaseExpressionHttpResponseInterceptor} expecting a default {@link HttpResponse} body
   * media type.
   *
   * @param defaultResponseMediaType default {@link MediaType} which will be used to set the {@link HttpResponse} to be
   *                                 evaluated in case there is no any content type header in it
   */
  protected BaseExpressionHttpResponseInterceptor(MediaType defaultResponseMediaType) {
    Objects.requireNonNull(defaultResponseMediaType);

    this.defaultResponseMediaType = defaultResponseMediaType;
  }

  /**
   * Generates a DataWeave {@link BindingContext} based on an {@link InterceptionHttpRequest} and an {@link HttpResponse}.
   *
   * @param httpRequest  {@link InterceptionHttpRequest} to be present in the {@link BindingContext}
   * @param httpResponse {@link HttpResponse} which will be present in the {@link BindingContext}
   * @return an instance of {@link BindingContext}, correctly initialized with the given {@link InterceptionHttpRequest}
   * and {@link HttpResponse}
   */
  protected BindingContext createBindingContext(InterceptionHttpRequest httpRequest, HttpResponse httpResponse) {
    // A new context is built on every call, so each evaluation sees the response as it was passed
    // in, not values computed by other expressions.
    BindingContext.Builder bindingContextBuilder = BindingContext.builder();

    bindingContextBuilder.addBinding(DWBindings.REQUEST.getBinding(), TypedValue.of(httpRequest));

    MediaType mediaType = getMediaType(httpResponse);

    // Status code, reason phrase and headers are bound exactly as the response holds them.
    bindingContextBuilder.addBinding(DWBindings.STATUS_CODE.getBinding(), TypedValue.of(httpResponse.getStatusCode()));
    bindingContextBuilder.addBinding(DWBindings.REASON_PHRASE.getBinding(), TypedValue.of(httpResponse.getReasonPhrase()));
    bindingContextBuilder.addBinding(DWBindings.HEADERS.getBinding(), TypedValue.of(httpResponse.getHeaders()));
    // The entity content is bound with the resolved media type. Its charset is derived from that
    // media type alone, since no explicit charset is passed. This lets DataWeave read the body in
    // the format the response declares, or in the default when it declares none.
    bindingContextBuilder.addBinding(DWBindings.BODY.getBinding(),
                                     new TypedValue(httpResponse.getEntity().getContent(), DataType.builder()
                                         .mediaType(mediaType)
                                         .charset(RestSdkUtils.resolveCharset(Optional.empty(), mediaType)).build()));

    return bindingContextBuilder.build();
  }

  /**
   * Resolves the {@link MediaType} declared in the {@link HttpResponse} content type header, using the default
   * {@link MediaType} provided once the response is parsed, if no any content type header is present in it.
   * That's why {@link #BaseExpressionHttpResponseInterceptor(MediaType)} is expecting a default media type,
   * because it is needed to resolve the final media type based on this strategy.
   *
   * @param httpResponse HTTP response message
   * @return a MediaType instance
   */
  protected MediaType getMediaType(HttpResponse httpResponse) {
    return RestSdkUtils.getMediaType(httpResponse, this.defaultResponseMediaType);
  }

  /**
   * Method used to evaluate a DataWeave expression to get a {@link TypedValue} of its values, expecting an expected
   * {@link DataType} for the output values.
   *
   * @param expression         {@link String} containing the DataWeave expression
   * @param bindingContext     {@link BindingContext} required by DataWeave to resolve values of a given expression binded
   *                           in it
   * @param outputType         desired {@link DataType} for the evaluation output
   * @param expressionLanguage instance of {@link ExpressionLanguage} to be used to evaluate the given expression
   * @param <T>                type of the returned values, expected to be the same that its description expressed in
   *                           outputType
   * @return an instance of {@link TypedValue} containing the evaluation results
   */
  @SuppressWarnings("unchecked")
  protected <T> TypedValue<T> evaluate(String expression, BindingContext bindingContext,
                                       DataType outputType, ExpressionLanguage expressionLanguage) {
    // The unchecked result is returned as T without comparing it to outputType. A mismatch
    // therefore surfaces only where the caller casts or uses the value.
    return doEvaluate(expression, bindingContext, outputType, expressionLanguage);
  }

  private <T> TypedValue<T> doEvaluate(String expression, BindingContext bindingContext,
                                       DataType outputType, ExpressionLanguage expressionLanguage) {
    // The expression language coerces the result to outputType before returning it.
    return expressionLanguage.evaluate(expression, outputType, bindingContext);
  }

}
