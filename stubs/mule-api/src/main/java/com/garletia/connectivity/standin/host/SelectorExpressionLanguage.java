/*
 * Stand-in for the extension host's expression language: it evaluates the forms that this project's own code hands it
 * (selectors on bound values such as payload.items, item.id, parameters.calendarId, comparisons such as
 * payload != null, "a default b", "if(c) a else b", a date plus an ISO period such as watermark + |PT0.001S|) with the
 * reader and evaluator it shares with the DataWeave stand-in ({@link Expression}), and converts the result to the
 * expected type. JSON results are written by the shared Expression; a script with "output application/json" gives
 * its JSON text, one with "output multipart/form-data boundary='...'" its {parts: {name: {headers: ..., content: ...}}}
 * as a multipart body delimited by that boundary.
 */
package com.garletia.connectivity.standin.host;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.garletia.connectivity.standin.el.Expression;

import org.mule.runtime.api.el.BindingContext;
import org.mule.runtime.api.el.CompiledExpression;
import org.mule.runtime.api.el.ExpressionExecutionException;
import org.mule.runtime.api.el.ExpressionLanguage;
import org.mule.runtime.api.el.ExpressionLanguageSession;
import org.mule.runtime.api.el.ValidationResult;
import org.mule.runtime.api.metadata.DataType;
import org.mule.runtime.api.metadata.MediaType;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;
import org.mule.runtime.core.internal.streaming.bytes.ByteArrayCursorStreamProvider;

public class SelectorExpressionLanguage implements ExpressionLanguage {

  @Override
  public <T> TypedValue<T> evaluate(String expression, BindingContext context) {
    return evaluate(expression, DataType.OBJECT, context);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> TypedValue<T> evaluate(String expression, DataType expectedOutputType, BindingContext context) {
    return (TypedValue<T>) convert(value(expression, context), expectedOutputType);
  }

  @Override
  public ValidationResult validate(String expression) {
    try {
      Expression.parse(strip(expression));
      return ValidationResult.success();
    } catch (ExpressionExecutionException e) {
      return ValidationResult.failure(e.getMessage());
    }
  }

  @Override
  public Iterator<TypedValue<?>> split(String expression, BindingContext context) {
    Object value = value(expression, context);
    List<TypedValue<?>> items = new ArrayList<>();
    if (value instanceof List) {
      for (Object item : (List<?>) value) {
        items.add(convert(item, DataType.JSON_STRING));
      }
    } else if (value != null) {
      items.add(convert(value, DataType.JSON_STRING));
    }
    return items.iterator();
  }

  @Override
  public CompiledExpression compile(String expression, BindingContext context) {
    return new CompiledExpression() {

      @Override
      public String expression() {
        return expression;
      }

      @Override
      public Optional<MediaType> outputType() {
        return Optional.empty();
      }
    };
  }

  @Override
  public ExpressionLanguageSession openSession(BindingContext context) {
    return new ExpressionLanguageSession() {

      @Override
      public TypedValue<?> evaluate(String expression) {
        return SelectorExpressionLanguage.this.evaluate(expression, context);
      }

      @Override
      public <T> TypedValue<T> evaluate(String expression, DataType expectedOutputType) {
        return SelectorExpressionLanguage.this.evaluate(expression, expectedOutputType, context);
      }

      @Override
      public TypedValue<?> evaluate(CompiledExpression expression) {
        return evaluate(expression.expression());
      }

      @Override
      public void close() {}
    };
  }

  private static Object value(String expression, BindingContext context) {
    Expression parsed = Expression.parse(strip(expression));
    Object value = parsed.evaluate(name -> context.lookup(name).orElse(null));
    if (parsed.outputMimeType().filter("multipart/form-data"::equals).isPresent()) {
      return multipart(value, parsed.outputOptions().get("boundary"));
    }
    return parsed.outputMimeType().filter("application/json"::equals).isPresent() ? Expression.json(value) : value;
  }

  /**
   * A value {parts: {name: {headers: {...}, content: ...}}} as a multipart/form-data body: each part opened by the
   * boundary with its headers as given (an object value, such as {name: "file", filename: "a.txt"}, as
   * form-data; name="file"; filename="a.txt"), a Content-Disposition form-data; name="name" where they give none,
   * then its content (text; objects and arrays as JSON), the body closed by the boundary.
   */
  private static String multipart(Object value, String boundary) {
    Object data = Expression.toData(value);
    Object parts = data instanceof Map ? ((Map<?, ?>) data).get("parts") : null;
    if (boundary == null || !(parts instanceof Map)) {
      throw new ExpressionExecutionException("A multipart output needs a boundary option and a {parts: ...} value");
    }
    StringBuilder body = new StringBuilder();
    ((Map<?, ?>) parts).forEach((name, part) -> {
      Object content = part instanceof Map ? ((Map<?, ?>) part).get("content") : null;
      Object given = part instanceof Map ? ((Map<?, ?>) part).get("headers") : null;
      Map<?, ?> headers = given instanceof Map ? (Map<?, ?>) given : Map.of();
      body.append("--").append(boundary).append("\r\n");
      if (headers.keySet().stream().noneMatch(header -> "Content-Disposition".equalsIgnoreCase(String.valueOf(header)))) {
        body.append("Content-Disposition: form-data; name=\"").append(name).append("\"\r\n");
      }
      headers.forEach((header, text) -> {
        body.append(header).append(": ");
        if (text instanceof Map) {
          body.append("form-data");
          ((Map<?, ?>) text).forEach((key, each) -> body.append("; ").append(key).append("=\"").append(Expression.text(each)).append('"'));
        } else {
          body.append(Expression.text(text));
        }
        body.append("\r\n");
      });
      body.append("\r\n").append(content instanceof Map || content instanceof List ? Expression.json(content) : Expression.text(content))
          .append("\r\n");
    });
    return body.append("--").append(boundary).append("--\r\n").toString();
  }

  private static String strip(String expression) {
    String trimmed = expression.trim();
    return trimmed.startsWith("#[") && trimmed.endsWith("]") ? trimmed.substring(2, trimmed.length() - 1) : trimmed;
  }

  private static TypedValue<?> convert(Object value, DataType type) {
    Class<?> target = type == null ? Object.class : type.getType();
    MediaType mediaType = type == null ? MediaType.ANY : type.getMediaType();
    if (target == String.class) {
      DataType withCharset = DataType.builder(type).charset(StandardCharsets.UTF_8).build();
      if (MediaType.APPLICATION_JSON.matches(mediaType)) {
        return new TypedValue<>(Expression.json(value), withCharset);
      }
      return new TypedValue<>(value == null ? null : value instanceof Map || value instanceof List ? Expression.json(value) : Expression.text(value),
                              withCharset);
    }
    if (target == Integer.class && value instanceof Number) {
      return new TypedValue<>(((Number) value).intValue(), type);
    }
    if (target == Boolean.class) {
      return new TypedValue<>(value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value)), type);
    }
    if (CursorStreamProvider.class.isAssignableFrom(target)) {
      Object raw = value instanceof Map || value instanceof List ? Expression.json(value) : value;
      if (raw instanceof CursorStreamProvider) {
        return new TypedValue<>(raw, type);
      }
      byte[] bytes = raw instanceof InputStream ? readAll((InputStream) raw) : String.valueOf(raw).getBytes(StandardCharsets.UTF_8);
      return new TypedValue<>(new ByteArrayCursorStreamProvider(bytes), type);
    }
    return new TypedValue<>(value, value instanceof Map || value instanceof List ? DataType.builder().type(value.getClass())
        .mediaType(MediaType.APPLICATION_JAVA).build() : DataType.fromObject(value));
  }

  private static byte[] readAll(InputStream in) {
    try (InputStream stream = in) {
      return stream.readAllBytes();
    } catch (java.io.IOException e) {
      throw new ExpressionExecutionException("Could not read the value", e);
    }
  }
}
