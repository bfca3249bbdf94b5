/*
 * Rewrites an HTTP response when a match expression evaluates to true, replacing any of status
 * code, reason phrase, headers and body with the results of optional expressions. For each part
 * whose expression is unset, the response's own value is kept. All expressions run in the session
 * the base class opens, so they see the same bindings of the request and the original response. A
 * builder collects the expressions and collaborators, and the constructor requires the match
 * expression plus what the base class needs. When the body is replaced, the original response is
 * closed and an existing Content-Length header is corrected.
 */
package com.garletia.connectivity.rest.commons.internal.interception.expression;

import static com.garletia.connectivity.rest.commons.internal.util.RestSdkUtils.resolveCharset;
import static java.util.Objects.requireNonNull;
import static org.mule.runtime.api.i18n.I18nMessageFactory.createStaticMessage;
import static org.mule.runtime.http.api.server.HttpServerProperties.PRESERVE_HEADER_CASE;
import static org.slf4j.LoggerFactory.getLogger;

import com.garletia.connectivity.rest.commons.api.interception.HttpRequest;
import com.garletia.connectivity.rest.commons.api.streaming.StreamingHelper;
import com.garletia.connectivity.rest.commons.internal.interception.model.HttpEntityCursorStreamProviderBased;
import com.garletia.connectivity.rest.commons.internal.interception.model.RepeatableHttpResponse;

import java.util.Optional;
import java.util.OptionalLong;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.CompiledExpression;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.el.ExpressionLanguageSession;
import org.mule.runtime.api.exception.MuleRuntimeException;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.api.util.MultiMap;
import org.mule.runtime.http.api.domain.entity.HttpEntity;
import org.mule.runtime.http.api.domain.message.response.HttpResponse;
import org.slf4j.Logger;

public class ExpressionHttpResponseInterceptor extends BaseExpressionHttpResponseInterceptor {

  private static final Logger LOGGER = getLogger(ExpressionHttpResponseInterceptor.class);

  /**
   * Only matchExpression is mandatory; the other four stay null when not configured and are read
   * through the Optional getters below.
   */
  private String matchExpression;
  private String statusCodeExpression;
  private String reasonPhraseExpression;
  private String headersExpression;
  private String bodyExpression;

  private ExpressionHttpResponseInterceptor(String matchExpression,
                                            String statusCodeExpression,
                                            String reasonPhraseExpression,
                                            String headersExpression,
                                            String bodyExpression,
                                            MediaType defaultResponseMediaType,
                                            ExpressionLanguage expressionLanguage,
                                            StreamingHelper streamingHelper) {
    super(defaultResponseMediaType, expressionLanguage, streamingHelper);
    requireNonNull(matchExpression);
    this.matchExpression = matchExpression;
    this.statusCodeExpression = statusCodeExpression;
    this.reasonPhraseExpression = reasonPhraseExpression;
    this.headersExpression = headersExpression;
    this.bodyExpression = bodyExpression;
  }

  private boolean match(ExpressionLanguageSession session) {
    // Evaluated as a plain object so that any result type reaches resolveBoolean instead of
    // failing a boolean conversion.
    return resolveBoolean(evaluate(this.matchExpression, session, DataType.OBJECT).getValue(), this.matchExpression);
  }

  /**
   * Lenient boolean conversion: null gives false, a Boolean is returned as is, and a String counts
   * only if it equals "true" or "false" ignoring case. Anything else logs a warning and gives
   * false. For example "TRUE" gives true, "yes" gives false with a warning, and the Integer 1
   * gives false with a warning.
   */
  private static boolean resolveBoolean(Object result, String expression) {
    if (result == null) {
      return false;
    }

    Object value = result;
    if (value instanceof Boolean) {
      return (Boolean) value;
    } else if (value instanceof String) {
      if (value.toString().equalsIgnoreCase("false")) {
        return false;
      } else if (result.toString().equalsIgnoreCase("true")) {
        return true;
      }
      LOGGER.warn("Expression: '" + expression + "', returned an non-boolean result: '" + result + "'. Returning: false");
      return false;
    }

    LOGGER
        .warn("Expression: " + expression + ", returned an non-boolean result: '" + result + "'. Returning: false");
    return false;

  }

  @Override
  protected RepeatableHttpResponse doIntercept(HttpRequest httpRequest, RepeatableHttpResponse repeatableHttpResponse,
                                               ExpressionLanguageSession session, BindingContext bindingContext,
                                               ExpressionLanguage expressionLanguage) {
    // A non-matching response is returned as the same wrapped object, neither changed nor closed.
    if (match(session)) {
      // Each part falls back to the wrapped response's own value when no expression is configured;
      // the status expression is evaluated as Integer and the reason phrase as String.
      int statusCode = (Integer) getStatusCodeExpression()
          .map(expression -> evaluate(expression, session, DataType.fromType(Integer.class)).getValue())
          .orElseGet(() -> repeatableHttpResponse.getStatusCode());

      String reasonPhrase = (String) getReasonPhraseExpression()
          .map(expression -> evaluate(expression, session, DataType.fromType(String.class))
              .getValue())
          .orElseGet(() -> repeatableHttpResponse.getReasonPhrase());

      MultiMap<String, String> headers = (MultiMap) getHeadersExpression()
          .map(expression -> evaluate(headersExpression, session, DataType.fromType(MultiMap.class)).getValue())
          .orElseGet(() -> repeatableHttpResponse.getHeaders());

      HttpEntity entity;
      if (getBodyExpression().isPresent()) {
        String bodyExpression = getBodyExpression().get();

        // The body expression must yield a cursor stream provider; any other value, null included,
        // is rejected with an exception that names its class.
        TypedValue<Object> transformedBody =
            evaluateBodyExpression(bodyExpression, repeatableHttpResponse, session, bindingContext, expressionLanguage);

        if (!(transformedBody.getValue() instanceof CursorStreamProvider)) {
          throw new MuleRuntimeException(createStaticMessage("HTTP response interceptor expression for body has generated a non recognizable output: '%s'. This is probably a bug.",
                                                             transformedBody.getValue() == null ? null
                                                                 : transformedBody.getValue().getClass().getName()));
        }
        CursorStreamProvider cursorStreamProvider = (CursorStreamProvider) transformedBody.getValue();

        // Reference comparison: getting back the very provider that was bound means the body
        // expression returned the original body, so the existing entity is reused and the original
        // response stays open.
        if (cursorStreamProvider != repeatableHttpResponse.getRepeatableEntity().getCursorStreamProvider()) {
          // The new length is carried only when the original entity declared one; otherwise the
          // entity's length stays unknown even if the result knows its size.
          entity = new HttpEntityCursorStreamProviderBased(cursorStreamProvider,
                                                           (repeatableHttpResponse.getEntity().getBytesLength().isPresent())
                                                               ? transformedBody.getByteLength() : OptionalLong.empty());
          // The header is corrected from the result's own byte length, independent of the entity
          // length chosen just above.
          headers = updateContentLengthHeader(headers, transformedBody.getByteLength());
          // If we didn't use the one from the original response, close it to release resources
          repeatableHttpResponse.close();
        } else {
          entity = repeatableHttpResponse.getRepeatableEntity();
        }
      } else {
        entity = repeatableHttpResponse.getEntity();
      }

      // The rebuilt response is wrapped again with the same streaming helper, so the returned
      // value is repeatable just like the input.
      return RepeatableHttpResponse.newRepeatableHttpResponse(HttpResponse.builder()
          .statusCode(statusCode)
          .reasonPhrase(reasonPhrase)
          .entity(entity)
          .headers(headers)
          .build(), streamingHelper);
    }

    return repeatableHttpResponse;
  }

  /**
   * The compiled expression's declared output type takes precedence; without one the body is
   * produced in the response's media type, and the charset is derived from whichever media type is
   * chosen.
   */
  private TypedValue<Object> evaluateBodyExpression(String bodyExpression, HttpResponse httpResponse,
                                                    ExpressionLanguageSession session, BindingContext bindingContext,
                                                    ExpressionLanguage expressionLanguage) {
    CompiledExpression compile = expressionLanguage.compile(bodyExpression, bindingContext);
    MediaType mediaType = compile.outputType().orElse(getMediaType(httpResponse));
    return session
        .evaluate(bodyExpression, DataType.builder().mediaType(mediaType).charset(resolveCharset(Optional.empty(), mediaType))
            .build());
  }

  /**
   * Acts only when the headers already hold Content-Length under its canonical or lower-case key;
   * otherwise the map is returned unchanged and no header is added. It drops every key equal to
   * Content-Length ignoring case and re-adds one entry, cased per PRESERVE_HEADER_CASE, or none if
   * the length is unknown. For example, {Content-Length: 10, Accept: x} with length 42 becomes
   * {Accept: x, Content-Length: 42}.
   */
  private MultiMap<String, String> updateContentLengthHeader(MultiMap<String, String> headers, OptionalLong length) {
    if (headers.containsKey("Content-Length") || headers.containsKey("Content-Length".toLowerCase())) {
      MultiMap.StringMultiMap modifiedHeaders = new MultiMap.StringMultiMap();
      for (String key : headers.keySet()) {
        if (!key.equalsIgnoreCase("Content-Length")) {
          modifiedHeaders.put(key, headers.getAll(key));
        }
      }
      if (length.isPresent()) {
        modifiedHeaders.put((PRESERVE_HEADER_CASE ? "Content-Length" : "Content-Length".toLowerCase()),
                            String.valueOf(length.getAsLong()));
      }
      return modifiedHeaders;
    } else {
      return headers;
    }
  }

  private Optional<String> getBodyExpression() {
    return Optional.ofNullable(bodyExpression);
  }

  private Optional<String> getHeadersExpression() {
    return Optional.ofNullable(headersExpression);
  }

  private Optional<String> getStatusCodeExpression() {
    return Optional.ofNullable(statusCodeExpression);
  }

  private Optional<String> getReasonPhraseExpression() {
    return Optional.ofNullable(reasonPhraseExpression);
  }

  /**
   * Entry point for construction; see the builder below for which values must be set before build.
   */
  public static ExpressionHttpResponseInterceptorBuilder builder() {
    return new ExpressionHttpResponseInterceptorBuilder();
  }

  /**
   * Setters reject null and return the builder for chaining. Fields never set stay null and build
   * passes them straight to the constructor, which then throws if the match expression, default
   * media type, expression language or streaming helper is missing.
   */
  public static class ExpressionHttpResponseInterceptorBuilder {

    private String matchExpression;
    protected String statusCodeExpression;
    protected String reasonPhraseExpression;
    protected String headersExpression;
    protected String bodyExpression;
    protected MediaType defaultResponseMediaType;
    protected ExpressionLanguage expressionLanguage;
    private StreamingHelper streamingHelper;

    public ExpressionHttpResponseInterceptorBuilder matchExpression(String matchExpression) {
      requireNonNull(matchExpression);
      this.matchExpression = matchExpression;
      return this;
    }

    public ExpressionHttpResponseInterceptorBuilder statusCodeExpression(String statusCodeExpression) {
      requireNonNull(statusCodeExpression);
      this.statusCodeExpression = statusCodeExpression;
      return this;
    }

    public ExpressionHttpResponseInterceptorBuilder reasonPhraseExpression(String reasonPhraseExpression) {
      requireNonNull(reasonPhraseExpression);
      this.reasonPhraseExpression = reasonPhraseExpression;
      return this;
    }

    public ExpressionHttpResponseInterceptorBuilder headersExpression(String headersExpression) {
      requireNonNull(headersExpression);
      this.headersExpression = headersExpression;
      return this;
    }

    public ExpressionHttpResponseInterceptorBuilder bodyExpression(String bodyExpression) {
      requireNonNull(bodyExpression);
      this.bodyExpression = bodyExpression;
      return this;
    }

    public ExpressionHttpResponseInterceptorBuilder defaultResponseMediaType(MediaType defaultResponseMediaType) {
      requireNonNull(defaultResponseMediaType);
      this.defaultResponseMediaType = defaultResponseMediaType;
      return this;
    }

    public ExpressionHttpResponseInterceptorBuilder expressionLanguage(ExpressionLanguage expressionLanguage) {
      requireNonNull(expressionLanguage);
      this.expressionLanguage = expressionLanguage;
      return this;
    }

    public ExpressionHttpResponseInterceptorBuilder streamingHelper(StreamingHelper streamingHelper) {
      requireNonNull(streamingHelper);
      this.streamingHelper = streamingHelper;
      return this;
    }

    public ExpressionHttpResponseInterceptor build() {
      return new ExpressionHttpResponseInterceptor(this.matchExpression, this.statusCodeExpression, this.reasonPhraseExpression,
                                                   this.headersExpression, this.bodyExpression, this.defaultResponseMediaType,
                                                   this.expressionLanguage, this.streamingHelper);
    }
  }

}
