/*
 * Base for response interceptors that run expression-language scripts against an HTTP response.
 * intercept wraps the incoming response so its body can be read more than once, then binds the
 * request, status code, reason phrase, headers, body and media type into a binding context. It
 * opens one expression session over that context and hands everything to the subclass's
 * doIntercept. The session is closed when doIntercept returns or throws, so subclasses must
 * evaluate all their expressions inside that call.
 */
package com.garletia.connectivity.rest.commons.internal.interception.expression;

import static com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils.resolveCharset;
import static java.util.Objects.requireNonNull;

import com.garletia.connectivity.rest.commons.api.dw.DWBindings;
import com.garletia.connectivity.rest.commons.api.interception.HttpRequest;
import com.garletia.connectivity.rest.commons.api.interception.HttpResponseInterceptor;
import com.garletia.connectivity.rest.commons.api.streaming.StreamingHelper;
import com.garletia.connectivity.rest.commons.internal.interception.model.HttpEntityCursorStreamProviderBased;
import com.garletia.connectivity.rest.commons.internal.interception.model.RepeatableHttpResponse;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import java.util.Optional;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.el.ExpressionLanguageSession;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;

public abstract class BaseExpressionHttpResponseInterceptor implements HttpResponseInterceptor {

  private MediaType defaultResponseMediaType;
  private ExpressionLanguage expressionLanguage;
  protected StreamingHelper streamingHelper;

  protected BaseExpressionHttpResponseInterceptor(MediaType defaultResponseMediaType,
                                                  ExpressionLanguage expressionLanguage,
                                                  StreamingHelper streamingHelper) {
    // All three collaborators are mandatory; a null one fails construction with a
    // NullPointerException instead of failing at the first interception.
    requireNonNull(defaultResponseMediaType);
    requireNonNull(expressionLanguage);
    requireNonNull(streamingHelper);
    this.defaultResponseMediaType = defaultResponseMediaType;
    this.expressionLanguage = expressionLanguage;
    this.streamingHelper = streamingHelper;
  }

  private BindingContext createBindingContext(HttpRequest httpRequest, RepeatableHttpResponse httpResponse) {
    BindingContext.Builder bindingContextBuilder = BindingContext.builder();
    bindingContextBuilder.addBinding(DWBindings.REQUEST.getBinding(), TypedValue.of(httpRequest));
    // The media type is resolved once and reused for both the body's data type and the media type
    // binding, so the two always agree.
    MediaType mediaType = getMediaType(httpResponse);
    bindingContextBuilder.addBinding(DWBindings.STATUS_CODE.getBinding(), TypedValue.of(httpResponse.getStatusCode()));
    bindingContextBuilder.addBinding(DWBindings.REASON_PHRASE.getBinding(), TypedValue.of(httpResponse.getReasonPhrase()));
    bindingContextBuilder.addBinding(DWBindings.HEADERS.getBinding(), TypedValue.of(httpResponse.getHeaders()));
    // The body is bound as the entity's cursor stream provider rather than a raw stream, so
    // expressions read it through cursors; the cast relies on the repeatable response's entity
    // being cursor-stream based. An empty explicit charset is passed, so the charset comes from
    // the media type alone.
    bindingContextBuilder.addBinding(DWBindings.BODY.getBinding(), new TypedValue(((HttpEntityCursorStreamProviderBased) httpResponse
        .getEntity())
        .getCursorStreamProvider(),
                                                                                 DataType.builder().mediaType(mediaType)
                                                                                     .charset(resolveCharset(Optional.empty(),
                                                                                                             mediaType))
                                                                                     .build()));
    bindingContextBuilder.addBinding(DWBindings.MEDIATYPE.getBinding(), TypedValue.of(mediaType.toRfcString()));

    return bindingContextBuilder.build();
  }

  /**
   * Passes the configured default so that a response without a media type of its own still yields
   * one; subclasses also use this as the fallback output type for body expressions.
   */
  protected MediaType getMediaType(HttpResponse httpResponse) {
    return RestSdkUtils.getMediaType(httpResponse, defaultResponseMediaType);
  }

  /**
   * Protected entry point for subclasses; it adds nothing beyond the session's own evaluate with
   * the requested data type.
   */
  protected <T> TypedValue<T> evaluate(String expression, ExpressionLanguageSession session, DataType dataType) {
    return doEvaluate(expression, session, dataType);
  }

  private <T> TypedValue<T> doEvaluate(String expression, ExpressionLanguageSession session, DataType dataType) {
    return session.evaluate(expression, dataType);
  }

  @Override
  public HttpResponse intercept(HttpRequest httpRequest, HttpResponse httpResponse) {
    // Wrapping happens before binding, so the body provider bound in the context is the same one
    // the subclass can later compare against on the repeatable response.
    RepeatableHttpResponse repeatableHttpResponse =
        RepeatableHttpResponse.newRepeatableHttpResponse(httpResponse, streamingHelper);
    BindingContext bindingContext = createBindingContext(httpRequest, repeatableHttpResponse);
    // try-with-resources closes the session even when doIntercept throws.
    try (ExpressionLanguageSession session = expressionLanguage.openSession(bindingContext)) {
      return doIntercept(httpRequest, repeatableHttpResponse, session, bindingContext, expressionLanguage);
    }
  }

  protected abstract RepeatableHttpResponse doIntercept(HttpRequest httpRequest,
                                                        RepeatableHttpResponse repeatableHttpResponse,
                                                        ExpressionLanguageSession session,
                                                        BindingContext bindingContext,
                                                        ExpressionLanguage expressionLanguage);

}
