/*
 * Stand-in for the extension host's expression language: it evaluates only the expression forms that this project's
 * own code hands it, and nothing more: selectors on bound values (payload.items, item.id, parameters.calendarId),
 * comparisons with ==/!= (e.g. payload != null), "a default b", "if(c) a else b", a date plus an ISO period
 * (watermark + |PT0.001S|), and the literals null, true, false, numbers, strings and []. JSON payloads are read with
 * gson.
 */
package com.garletia.connectivity.standin.host;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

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

  private static final Gson GSON = new GsonBuilder().serializeNulls().create();

  @Override
  public <T> TypedValue<T> evaluate(String expression, BindingContext context) {
    return evaluate(expression, DataType.OBJECT, context);
  }

  @Override
  @SuppressWarnings("unchecked")
  public <T> TypedValue<T> evaluate(String expression, DataType expectedOutputType, BindingContext context) {
    Object value = new Parser(strip(expression), context).parseAll();
    return (TypedValue<T>) convert(value, expectedOutputType);
  }

  @Override
  public ValidationResult validate(String expression) {
    try {
      new Parser(strip(expression), BindingContext.builder().build()).check();
      return ValidationResult.success();
    } catch (ExpressionExecutionException e) {
      return ValidationResult.failure(e.getMessage());
    }
  }

  @Override
  public Iterator<TypedValue<?>> split(String expression, BindingContext context) {
    Object value = new Parser(strip(expression), context).parseAll();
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

  private static String strip(String expression) {
    String trimmed = expression.trim();
    return trimmed.startsWith("#[") && trimmed.endsWith("]") ? trimmed.substring(2, trimmed.length() - 1) : trimmed;
  }

  /**
   * Reads a bound value as data: JSON text and streams become maps, lists and scalars.
   */
  static Object toData(Object value) {
    if (value instanceof TypedValue) {
      return toData(((TypedValue<?>) value).getValue());
    }
    if (value instanceof CursorStreamProvider) {
      value = ((CursorStreamProvider) value).openCursor();
    }
    if (value instanceof InputStream) {
      try (InputStream in = (InputStream) value) {
        value = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      } catch (java.io.IOException e) {
        throw new ExpressionExecutionException("Could not read the value", e);
      }
    }
    if (value instanceof String) {
      String text = ((String) value).trim();
      if (text.startsWith("{") || text.startsWith("[")) {
        try {
          return GSON.fromJson(text, Object.class);
        } catch (JsonParseException e) {
          return value;
        }
      }
    }
    return value;
  }

  private static TypedValue<?> convert(Object value, DataType type) {
    Class<?> target = type == null ? Object.class : type.getType();
    MediaType mediaType = type == null ? MediaType.ANY : type.getMediaType();
    if (target == String.class) {
      DataType withCharset = DataType.builder(type).charset(StandardCharsets.UTF_8).build();
      if (MediaType.APPLICATION_JSON.matches(mediaType)) {
        return new TypedValue<>(GSON.toJson(value), withCharset);
      }
      return new TypedValue<>(value == null ? null : value instanceof Map || value instanceof List ? GSON.toJson(value) : text(value),
                              withCharset);
    }
    if (target == Integer.class && value instanceof Number) {
      return new TypedValue<>(((Number) value).intValue(), type);
    }
    if (target == Boolean.class) {
      return new TypedValue<>(value instanceof Boolean ? value : Boolean.valueOf(String.valueOf(value)), type);
    }
    if (CursorStreamProvider.class.isAssignableFrom(target)) {
      Object raw = value instanceof Map || value instanceof List ? GSON.toJson(value) : value;
      if (raw instanceof CursorStreamProvider) {
        return new TypedValue<>(raw, type);
      }
      byte[] bytes = raw instanceof InputStream ? readAll((InputStream) raw) : String.valueOf(raw).getBytes(StandardCharsets.UTF_8);
      return new TypedValue<>(new ByteArrayCursorStreamProvider(bytes), type);
    }
    return new TypedValue<>(value, value instanceof Map || value instanceof List ? DataType.builder().type(value.getClass())
        .mediaType(MediaType.APPLICATION_JAVA).build() : DataType.fromObject(value));
  }

  private static String text(Object value) {
    if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
      return String.valueOf(((Double) value).longValue());
    }
    return String.valueOf(value);
  }

  private static byte[] readAll(InputStream in) {
    try (InputStream stream = in) {
      return stream.readAllBytes();
    } catch (java.io.IOException e) {
      throw new ExpressionExecutionException("Could not read the value", e);
    }
  }

  /**
   * A recursive-descent reader of the supported forms; it evaluates as it reads.
   */
  private static final class Parser {

    private final String text;
    private final BindingContext context;
    private boolean evaluating;
    private int pos;

    Parser(String text, BindingContext context) {
      this(text, context, true);
    }

    private Parser(String text, BindingContext context, boolean evaluating) {
      this.text = text;
      this.context = context;
      this.evaluating = evaluating;
    }

    void check() {
      new Parser(text, context, false).parseAll();
    }

    Object parseAll() {
      Object value = expression();
      skip();
      if (pos != text.length()) {
        throw error("Unsupported expression");
      }
      return value;
    }

    private Object expression() {
      skip();
      if (keyword("if")) {
        expect('(');
        Object condition = expression();
        expect(')');
        boolean outer = evaluating;
        boolean holds = Boolean.TRUE.equals(condition);
        evaluating = outer && holds;
        Object whenTrue = expression();
        if (!keyword("else")) {
          throw error("'else' expected");
        }
        evaluating = outer && !holds;
        Object whenFalse = expression();
        evaluating = outer;
        return holds ? whenTrue : whenFalse;
      }
      Object left = comparison();
      while (keyword("default")) {
        Object fallback = comparison();
        left = left == null ? fallback : left;
      }
      return left;
    }

    private Object comparison() {
      Object left = sum();
      skip();
      if (text.startsWith("==", pos) || text.startsWith("!=", pos)) {
        boolean equal = text.charAt(pos) == '=';
        pos += 2;
        Object right = sum();
        boolean same = left instanceof Number && right instanceof Number
            ? ((Number) left).doubleValue() == ((Number) right).doubleValue()
            : left == null ? right == null : right != null && String.valueOf(left).equals(String.valueOf(right));
        return equal == same;
      }
      return left;
    }

    private Object sum() {
      Object left = selector();
      skip();
      while (pos < text.length() && text.charAt(pos) == '+') {
        pos++;
        Object right = selector();
        left = evaluating ? add(left, right) : null;
        skip();
      }
      return left;
    }

    private Object add(Object left, Object right) {
      if (right instanceof Duration || right instanceof Period) {
        OffsetDateTime date = OffsetDateTime.parse(String.valueOf(left));
        return (right instanceof Duration ? date.plus((Duration) right) : date.plus((Period) right)).toString();
      }
      if (left instanceof Number && right instanceof Number) {
        return ((Number) left).doubleValue() + ((Number) right).doubleValue();
      }
      return String.valueOf(left) + right;
    }

    private Object selector() {
      Object value = primary();
      skip();
      while (pos < text.length() && text.charAt(pos) == '.') {
        pos++;
        String name = identifier();
        value = evaluating ? field(value, name) : null;
        skip();
      }
      return value;
    }

    private Object primary() {
      skip();
      if (pos >= text.length()) {
        throw error("Value expected");
      }
      char c = text.charAt(pos);
      if (c == '(') {
        pos++;
        Object value = expression();
        expect(')');
        return value;
      }
      if (c == '[') {
        pos++;
        expect(']');
        return new ArrayList<>();
      }
      if (c == '|') {
        int end = text.indexOf('|', pos + 1);
        if (end < 0) {
          throw error("Unclosed period");
        }
        String period = text.substring(pos + 1, end).trim();
        pos = end + 1;
        return period.contains("T") ? Duration.parse(period) : Period.parse(period);
      }
      if (c == '"' || c == '\'') {
        int end = text.indexOf(c, pos + 1);
        if (end < 0) {
          throw error("Unclosed string");
        }
        String value = text.substring(pos + 1, end);
        pos = end + 1;
        return value;
      }
      if (Character.isDigit(c) || c == '-') {
        int start = pos++;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
          pos++;
        }
        return Double.valueOf(text.substring(start, pos));
      }
      String name = identifier();
      switch (name) {
        case "null":
          return null;
        case "true":
          return true;
        case "false":
          return false;
        default:
          if (!evaluating) {
            return null;
          }
          return toData(context.lookup(name).orElse(null));
      }
    }

    private Object field(Object value, String name) {
      Object data = toData(value);
      if (data instanceof Map) {
        return toData(((Map<?, ?>) data).get(name));
      }
      if (data == null || data instanceof String || data instanceof Number || data instanceof Boolean) {
        return null;
      }
      try {
        Method getter = data.getClass().getMethod("get" + Character.toUpperCase(name.charAt(0)) + name.substring(1));
        return toData(getter.invoke(data));
      } catch (ReflectiveOperationException e) {
        return null;
      }
    }

    private String identifier() {
      skip();
      int start = pos;
      while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_')) {
        pos++;
      }
      if (start == pos) {
        throw error("Name expected");
      }
      return text.substring(start, pos);
    }

    private boolean keyword(String word) {
      skip();
      if (text.startsWith(word, pos) && (pos + word.length() == text.length()
          || !Character.isLetterOrDigit(text.charAt(pos + word.length())))) {
        pos += word.length();
        return true;
      }
      return false;
    }

    private void expect(char c) {
      skip();
      if (pos >= text.length() || text.charAt(pos) != c) {
        throw error("'" + c + "' expected");
      }
      pos++;
    }

    private void skip() {
      while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
        pos++;
      }
    }

    private ExpressionExecutionException error(String message) {
      return new ExpressionExecutionException(message + " at " + pos + " in: " + text);
    }
  }
}
