/*
 * Rewrites an HTTP response by evaluating DataWeave expressions over bindings built from the
 * intercepted request and the original response. The builder collects a required match expression,
 * optional status code, reason phrase, headers and body expressions, and a default media type,
 * then hands them to the private constructor. The match method decides whether the interceptor
 * applies, and intercept then evaluates each configured expression and assembles a new response
 * from the results, keeping the original value for any attribute left unconfigured. When the body
 * is replaced, the Content-Length header is recomputed and the old cursor stream provider may be
 * closed.
 */
package com.garletia.connectivity.rest.commons.api.interception.expression;

import com.garletia.connectivity.rest.commons.api.interception.InterceptionHttpRequest;
import com.garletia.connectivity.rest.commons.internal.model.http.HttpEntityCursorStreamProviderBased;
import com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils;

import java.io.IOException;
import java.util.Objects;
import java.util.Optional;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.CompiledExpression;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.i18n.I18nMessageFactory;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.bytes.CursorStream;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;
import org.mule.runtime.http.api.domain.message.response.HttpResponseBuilder;
import org.mule.runtime.http.api.server.HttpServerProperties;

/**
 * HTTP Response interceptor implementation that transforms HTTP Response messages using DataWeave expressions to modify
 * the status code, reason phrase, headers and body for the HTTP Response. The <code>intercept</code> method creates a
 * new instance of the HTTP Response, replacing each of these attributes for which an expression is provided and keeping
 * the original value for the rest.
 */
public class ExpressionHttpResponseInterceptor extends BaseExpressionHttpResponseInterceptor {

  /**
   * Required boolean DataWeave expression; the constructor rejects null.
   */
  private String matchExpression;
  /**
   * The four attribute expressions may stay null, which intercept treats as "keep the original
   * value".
   */
  private String statusCodeExpression;
  private String reasonPhraseExpression;
  private String headersExpression;
  private String bodyExpression;

  /**
   * Only reached through the builder; a builder whose match expression or default media type was
   * never set fails here with a NullPointerException.
   */
  private ExpressionHttpResponseInterceptor(String matchExpression, String statusCodeExpression, String reasonPhraseExpression,
                                            String headersExpression, String bodyExpression,
                                            MediaType defaultResponseMediaType) {
    super(defaultResponseMediaType);
    Objects.requireNonNull(matchExpression);

    this.matchExpression = matchExpression;
    this.statusCodeExpression = statusCodeExpression;
    this.reasonPhraseExpression = reasonPhraseExpression;
    this.headersExpression = headersExpression;
    this.bodyExpression = bodyExpression;
  }

  @Override
  public boolean match(InterceptionHttpRequest httpRequest, HttpResponse httpResponse,
                       ExpressionLanguage expressionLanguage) {
    // Builds a fresh binding context for every call and unboxes the result as a Boolean.
    return (Boolean) evaluate(this.matchExpression, createBindingContext(httpRequest, httpResponse),
                              DataType.BOOLEAN, expressionLanguage).getValue();
  }

  @Override
  public HttpResponse intercept(InterceptionHttpRequest httpRequest, HttpResponse httpResponse,
                                ExpressionLanguage expressionLanguage) {
    // Every expression is evaluated against the original response, not a partly transformed one,
    // so a body expression still sees the original status code and headers.
    int statusCode = getStatusCodeExpression()
        .map(expression -> (Integer) evaluate(expression, createBindingContext(httpRequest, httpResponse),
                                              DataType.fromType(Integer.class), expressionLanguage).getValue())
        .orElseGet(() -> httpResponse.getStatusCode());

    String reasonPhrase = getReasonPhraseExpression()
        .map(expression -> (String) evaluate(expression, createBindingContext(httpRequest, httpResponse),
                                              DataType.fromType(String.class), expressionLanguage).getValue())
        .orElseGet(() -> httpResponse.getReasonPhrase());

    MultiMap<String, String> headers = getHeadersExpression()
        .map(expression -> (MultiMap<String, String>) evaluate(this.headersExpression,
                                                                createBindingContext(httpRequest, httpResponse),
                                                                DataType.fromType(MultiMap.class), expressionLanguage).getValue())
        .orElseGet(() -> httpResponse.getHeaders());

    // Defaults to the original entity, which is reused unchanged when no body expression is
    // configured.
    HttpEntity entity = httpResponse.getEntity();

    // The original response's CursorStreamProvider is closed only when the transformed body replaced it with a
    // different CursorStreamProvider.
    boolean closeCursorStreamProviderOnHttpResponse = false;

    if (getBodyExpression().isPresent()) {
      String bodyExpression = getBodyExpression().get();

      TypedValue<Object> transformedBody = evaluateBodyExpression(bodyExpression, httpResponse,
                                                                  createBindingContext(httpRequest, httpResponse),
                                                                  expressionLanguage);

      // A provider result is wrapped directly, using the byte length reported by the evaluated
      // value.
      if (transformedBody.getValue() instanceof CursorStreamProvider) {
        CursorStreamProvider cursorStreamProvider = ((CursorStreamProvider) transformedBody.getValue());

        entity = new HttpEntityCursorStreamProviderBased(cursorStreamProvider, transformedBody.getByteLength());

        // The original provider is closed only when it is a different instance; closing it when
        // the expression returned the same provider would also close the stream of the new entity.
        if (httpResponse.getEntity() instanceof HttpEntityCursorStreamProviderBased
            && ((HttpEntityCursorStreamProviderBased) httpResponse.getEntity())
                .getCursorStreamProvider() != cursorStreamProvider) {
          closeCursorStreamProviderOnHttpResponse = true;
        }
      } else if (transformedBody.getValue() instanceof CursorStream) {
        // A single cursor stream result is wrapped through the provider it came from; the original
        // response's provider is left open in this branch.
        entity =
            new HttpEntityCursorStreamProviderBased((CursorStreamProvider) ((CursorStream) transformedBody.getValue())
                .getProvider(),
                                                    transformedBody.getByteLength());
      } else {
        // Any other result type, including null, aborts interception; the message names the
        // result's class, or null.
        throw new MuleRuntimeException(I18nMessageFactory.createStaticMessage("HTTP response interceptor expression for body has "
            + "generated a non recognizable output: '%s'. "
            + "This is probably a bug.", transformedBody.getValue() == null ? null
                : transformedBody.getValue().getClass().getName()));
      }

      // The Content-Length header is refreshed only after the body changes, because the new
      // entity's size can differ from the old one.
      headers = updateContentTypeHeader(headers, entity);
    }

    // Closing happens after the new entity is fully built, so a failed body evaluation leaves the
    // original stream untouched.
    if (closeCursorStreamProviderOnHttpResponse) {
      ((HttpEntityCursorStreamProviderBased) httpResponse.getEntity()).getCursorStreamProvider().close();
    }

    // Returns a new response; the incoming response object is never modified.
    final HttpResponseBuilder httpResponseBuilder = HttpResponse.builder().statusCode(statusCode)
        .reasonPhrase(reasonPhrase)
        .entity(entity)
        .headers(headers);

    return httpResponseBuilder.build();
  }

  private TypedValue<Object> evaluateBodyExpression(String bodyExpression, HttpResponse httpResponse,
                                                    BindingContext bindingContext, ExpressionLanguage expressionLanguage) {

    // Compiled first only to read any output media type the expression declares; without one, the
    // response's content type or the default media type is used, and the charset is derived from
    // whichever media type wins.
    CompiledExpression compile = expressionLanguage.compile(bodyExpression, bindingContext);
    MediaType mediaType = compile.outputType().orElse(getMediaType(httpResponse));

    return expressionLanguage.evaluate(bodyExpression,
                                       DataType.builder().mediaType(mediaType)
                                           .charset(RestSdkUtils.resolveCharset(Optional.empty(), mediaType)).build(),
                                       bindingContext);
  }

  private MultiMap<String, String> updateContentTypeHeader(MultiMap<String, String> headers,
                                                           HttpEntity entity) {
    // Only the exact spellings "Content-Length" and "content-length" trigger the rewrite.
    if (headers.containsKey("Content-Length") || headers.containsKey("Content-Length".toLowerCase())) {
      // Copies every other header with all of its values, dropping any Content-Length key
      // regardless of case.
      MultiMap<String, String> modifiedHeaders = new MultiMap.StringMultiMap();
      for (String key : headers.keySet()) {
        if (!key.equalsIgnoreCase("Content-Length")) {
          modifiedHeaders.put(key, headers.getAll(key));
        }
      }
      try {
        // The key's case follows the server's header-case setting, and the value is the new
        // entity's full byte count, so a 42-byte transformed body yields "42".
        modifiedHeaders.put(HttpServerProperties.PRESERVE_HEADER_CASE ? "Content-Length" : "Content-Length".toLowerCase(),
                            String.valueOf(entity.getBytes().length));
      } catch (IOException e) {
        // Reading the entity bytes can fail, and that failure is wrapped as a runtime exception.
        throw new MuleRuntimeException(I18nMessageFactory.createStaticMessage("There was an error while trying to resolve the content length for "
            + "the transformed body response"), e);
      }
      return modifiedHeaders;
    } else {
      // When the response has no Content-Length header, none is added.
      return headers;
    }
  }

  /**
   * These accessors turn the nullable expression fields into Optionals, so intercept can choose
   * between a transformed and an original value.
   */
  private Optional<String> getBodyExpression() {
    return Optional.ofNullable(this.bodyExpression);
  }

  private Optional<String> getHeadersExpression() {
    return Optional.ofNullable(this.headersExpression);
  }

  private Optional<String> getStatusCodeExpression() {
    return Optional.ofNullable(this.statusCodeExpression);
  }

  private Optional<String> getReasonPhraseExpression() {
    return Optional.ofNullable(this.reasonPhraseExpression);
  }

  /**
   * Returns a new, empty builder on each call.
   */
  public static ExpressionHttpResponseInterceptorBuilder builder() {
    return new ExpressionHttpResponseInterceptorBuilder();
  }

  /**
   * Each setter rejects null, so an expression that is never set stays null and is later treated
   * as absent. Calling a setter again overwrites the earlier value.
   */
  public static class ExpressionHttpResponseInterceptorBuilder {

    private String matchExpression;
    protected String statusCodeExpression;
    protected String reasonPhraseExpression;
    protected String headersExpression;
    protected String bodyExpression;
    protected MediaType defaultResponseMediaType;

    public ExpressionHttpResponseInterceptorBuilder matchExpression(String matchExpression) {
      Objects.requireNonNull(matchExpression);
      this.matchExpression = matchExpression;
      return this;
    }

    public ExpressionHttpResponseInterceptorBuilder statusCodeExpression(String statusCodeExpression) {
      Objects.requireNonNull(statusCodeExpression);
      this.statusCodeExpression = statusCodeExpression;
      return this;
    }

    public ExpressionHttpResponseInterceptorBuilder reasonPhraseExpression(String reasonPhraseExpression) {
      Objects.requireNonNull(reasonPhraseExpression);
      this.reasonPhraseExpression = reasonPhraseExpression;
      return this;
    }

    public ExpressionHttpResponseInterceptorBuilder headersExpression(String headersExpression) {
      Objects.requireNonNull(headersExpression);
      this.headersExpression = headersExpression;
      return this;
    }

    public ExpressionHttpResponseInterceptorBuilder bodyExpression(String bodyExpression) {
      Objects.requireNonNull(bodyExpression);
      this.bodyExpression = bodyExpression;
      return this;
    }

    public ExpressionHttpResponseInterceptorBuilder defaultResponseMediaType(MediaType defaultResponseMediaType) {
      Objects.requireNonNull(defaultResponseMediaType);
      this.defaultResponseMediaType = defaultResponseMediaType;
      return this;
    }

    /**
     * Performs no validation of its own; the required fields are checked in the constructor.
     */
    public ExpressionHttpResponseInterceptor build() {
      return new ExpressionHttpResponseInterceptor(matchExpression, statusCodeExpression, reasonPhraseExpression,
                                                   headersExpression, bodyExpression, defaultResponseMediaType);
    }
  }
}
