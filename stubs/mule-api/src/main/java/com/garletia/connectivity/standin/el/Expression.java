/*
 * Stand-in shared by the extension host's expression language (SelectorExpressionLanguage) and the DataWeave stand-in
 * (stubs/weave): the one reader and evaluator of the expression and script forms that this project hands them, and
 * nothing more. A script may start with a "%dw 2.0" / "output <mime>" / "var <name> = <expression>" header ended by
 * "---". Its body: selectors on bound values (payload.items, item.id), index selectors (payload.items[0]), ==, !=, not,
 * default, if/else, ++ (strings, arrays, objects), + (numbers, strings, a date plus an ISO period |PT0.001S|), - (numbers,
 * an object minus a key), "as String", the calls isEmpty, upper, lower, capitalize, sizeOf, randomInt, now() (the
 * current date-time, as ISO text like the other dates) and write(value, "application/json"), the infix calls splitBy,
 * filter, map, joinBy and "replace /regex/ with", with $ for the item in filter and map or a lambda naming the item and
 * its index ((item, index) -> ...), and the literals null, true, false, numbers, strings, regexes, arrays and objects.
 * Any other form is an ExpressionExecutionException when read. JSON text is read with gson.
 */
package com.garletia.connectivity.standin.el;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.OffsetDateTime;
import java.time.Period;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.ToNumberPolicy;

import org.mule.runtime.api.el.ExpressionExecutionException;
import org.mule.runtime.api.metadata.TypedValue;
import org.mule.runtime.api.streaming.bytes.CursorStreamProvider;

/**
 * Reads a script or expression into a tree of Node records with the nested recursive-descent
 * Reader, then evaluates that tree over a bindings function. The header's vars come first, in
 * order, and each one sees the vars before it; the body comes last. Values are plain Java data
 * (maps, lists, doubles, strings, booleans and null), with dates kept as ISO text. Bound values
 * pass through toData first. Forms outside the supported set fail with
 * ExpressionExecutionException, either when read or when evaluated.
 */
public final class Expression {

  private static final Gson GSON = new GsonBuilder().serializeNulls().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();
  private static final Set<String> CALLS = Set.of("isEmpty", "upper", "lower", "capitalize", "write", "sizeOf", "randomInt", "now");
  private static final Pattern LAMBDA = Pattern.compile("\\(\\s*(\\w+)\\s*(?:,\\s*(\\w+)\\s*)?\\)\\s*->");
  private static final Pattern OPTION = Pattern.compile("[\\s,]*\\w+\\s*=");
  private static final Set<String> INFIX_CALLS = Set.of("splitBy", "filter", "map", "joinBy", "replace");

  /**
   * A node of a read expression: a literal ("literal", its value), a bound name ("name", the name), a selection
   * ("select", the key, of its one operand), a call of a function or operator ("call", its name), a condition ("if":
   * condition, then, else), an object ("object", its keys), an array ("array") or a lambda ("lambda", the names of
   * its parameters; its body).
   */
  public record Node(String kind, Object value, List<Node> operands) {
  }

  private final String outputMimeType;
  private final Map<String, String> outputOptions;
  private final Map<String, Node> vars;
  private final Node body;

  private Expression(String outputMimeType, Map<String, String> outputOptions, Map<String, Node> vars, Node body) {
    this.outputMimeType = outputMimeType;
    this.outputOptions = outputOptions;
    this.vars = vars;
    this.body = body;
  }

  public static Expression parse(String text) {
    return new Reader(text).script();
  }

  /** The mime type of the header's output directive, if there is one. */
  public Optional<String> outputMimeType() {
    return Optional.ofNullable(outputMimeType);
  }

  /** The writer options of the output directive ("output multipart/form-data boundary='b1'"), by name. */
  public Map<String, String> outputOptions() {
    return outputOptions;
  }

  public Node body() {
    return body;
  }

  /** The names the expression reads from its bindings ($, lambda parameters and the header's vars excluded). */
  public Set<String> names() {
    Set<String> names = new LinkedHashSet<>();
    Set<String> bound = new LinkedHashSet<>(vars.keySet());
    bound.add("$");
    vars.values().forEach(node -> collectNames(node, names, bound));
    collectNames(body, names, bound);
    return names;
  }

  private static void collectNames(Node node, Set<String> names, Set<String> bound) {
    if (node.kind().equals("name") && !bound.contains(node.value())) {
      names.add((String) node.value());
    }
    Set<String> inner = new LinkedHashSet<>(bound);
    if (node.kind().equals("lambda")) {
      ((List<?>) node.value()).forEach(parameter -> inner.add((String) parameter));
    }
    node.operands().forEach(operand -> collectNames(operand, names, inner));
  }

  /**
   * Evaluates the header's vars, in order, then the body over the bindings; each bound value is read as data (see
   * {@link #toData}).
   */
  public Object evaluate(Function<String, Object> bindings) {
    Map<String, Object> values = new HashMap<>();
    Function<String, Object> scope = name -> values.containsKey(name) ? values.get(name) : bindings.apply(name);
    vars.forEach((name, node) -> values.put(name, evaluate(node, scope)));
    return evaluate(body, scope);
  }

  private static Object evaluate(Node node, Function<String, Object> scope) {
    List<Node> operands = node.operands();
    switch (node.kind()) {
      case "literal":
        return node.value();
      case "name":
        return toData(scope.apply((String) node.value()));
      case "select":
        return field(evaluate(operands.get(0), scope), (String) node.value());
      case "if":
        return evaluate(operands.get(Boolean.TRUE.equals(evaluate(operands.get(0), scope)) ? 1 : 2), scope);
      case "array":
        List<Object> items = new ArrayList<>();
        operands.forEach(operand -> items.add(evaluate(operand, scope)));
        return items;
      case "object":
        Map<String, Object> object = new LinkedHashMap<>();
        List<?> keys = (List<?>) node.value();
        for (int i = 0; i < keys.size(); i++) {
          object.put((String) keys.get(i), evaluate(operands.get(i), scope));
        }
        return object;
      default:
        return call((String) node.value(), operands, scope);
    }
  }

  private static Object call(String function, List<Node> operands, Function<String, Object> scope) {
    if (function.equals("now")) {
      // The current time comes back here as ISO-8601 text, while DataWeave's now() gives a
      // DateTime value.
      return OffsetDateTime.now().toString();
    }
    Object first = evaluate(operands.get(0), scope);
    if (function.equals("filter") || function.equals("map")) {
      if (first == null) {
        return null;
      }
      Node lambda = operands.get(1);
      List<?> parameters = lambda.kind().equals("lambda") ? (List<?>) lambda.value() : List.of("$");
      Node body = lambda.kind().equals("lambda") ? lambda.operands().get(0) : lambda;
      List<Object> result = new ArrayList<>();
      List<?> items = list(first, function);
      for (int i = 0; i < items.size(); i++) {
        Object item = items.get(i);
        double index = i;
        Object value = evaluate(body, name -> name.equals(parameters.get(0)) ? item
            : parameters.size() > 1 && name.equals(parameters.get(1)) ? index : scope.apply(name));
        if (function.equals("map") || Boolean.TRUE.equals(value)) {
          result.add(function.equals("map") ? value : item);
        }
      }
      return result;
    }
    Object second = operands.size() > 1 ? evaluate(operands.get(1), scope) : null;
    switch (function) {
      case "not":
        return !Boolean.TRUE.equals(first);
      case "==":
      case "!=":
        // Values that are not numbers are compared as text, so "true" == true holds here;
        // DataWeave's == also requires the same type, so it is false there.
        boolean same = first instanceof Number && second instanceof Number
            ? ((Number) first).doubleValue() == ((Number) second).doubleValue()
            : first == null ? second == null : second != null && String.valueOf(first).equals(String.valueOf(second));
        return function.equals("==") == same;
      case "default":
        return first == null ? second : first;
      case "+":
        return add(first, second);
      case "-":
        if (first instanceof Map && second instanceof String) {
          Map<Object, Object> rest = new LinkedHashMap<>((Map<?, ?>) first);
          rest.remove(second);
          return rest;
        }
        if (first instanceof Number && second instanceof Number) {
          return ((Number) first).doubleValue() - ((Number) second).doubleValue();
        }
        throw new ExpressionExecutionException("Cannot subtract " + second + " from " + first);
      case "++":
        if (first instanceof Map && second instanceof Map) {
          Map<Object, Object> both = new LinkedHashMap<>((Map<?, ?>) first);
          both.putAll((Map<?, ?>) second);
          return both;
        }
        if (first instanceof List && second instanceof List) {
          List<Object> both = new ArrayList<>((List<?>) first);
          both.addAll((List<?>) second);
          return both;
        }
        return text(first) + text(second);
      case "[]":
        int index = second instanceof Number ? ((Number) second).intValue() : -1;
        // Only lists can be indexed, and only from the front: payload[-1] and "abc"[0] give null
        // here, while DataWeave counts a negative index from the end and indexes strings by
        // character.
        return first instanceof List && index >= 0 && index < ((List<?>) first).size() ? toData(((List<?>) first).get(index)) : null;
      case "as":
        return first == null ? null : text(first);
      case "sizeOf":
        return (double) (first instanceof String ? ((String) first).length() : first instanceof Map ? ((Map<?, ?>) first).size()
            : list(first, function).size());
      case "randomInt":
        return Math.floor(Math.random() * ((Number) first).doubleValue());
      case "isEmpty":
        return first == null || first instanceof String && ((String) first).isEmpty()
            || first instanceof List && ((List<?>) first).isEmpty() || first instanceof Map && ((Map<?, ?>) first).isEmpty();
      case "upper":
      case "lower":
      case "capitalize":
        if (first == null) {
          return null;
        }
        String text = text(first);
        return function.equals("upper") ? text.toUpperCase(Locale.ROOT) : function.equals("lower") ? text.toLowerCase(Locale.ROOT)
            : text.isEmpty() ? text : text.substring(0, 1).toUpperCase(Locale.ROOT) + text.substring(1);
      case "write":
        // Only JSON can be written; DataWeave's write also takes other formats, such as
        // application/xml.
        if (!"application/json".equals(second)) {
          throw new ExpressionExecutionException("No writer for " + second);
        }
        return json(first);
      case "splitBy":
        return first == null ? null : new ArrayList<>(Arrays.asList(pattern(second).split(text(first), -1)));
      case "joinBy":
        return first == null ? null : String.join(text(second), list(first, function).stream().map(Expression::text).toList());
      case "replace":
        String replacement = text(evaluate(operands.get(2), scope));
        return first == null ? null : pattern(second).matcher(text(first)).replaceAll(Matcher.quoteReplacement(replacement));
      default:
        throw new ExpressionExecutionException("Unknown function '" + function + "'");
    }
  }

  private static Pattern pattern(Object value) {
    return value instanceof Pattern ? (Pattern) value : Pattern.compile(Pattern.quote(text(value)));
  }

  private static List<?> list(Object value, String function) {
    if (value instanceof List) {
      return (List<?>) value;
    }
    throw new ExpressionExecutionException("'" + function + "' expects an array, got " + value);
  }

  private static Object add(Object left, Object right) {
    if (right instanceof Duration || right instanceof Period) {
      // The left side must be text that OffsetDateTime.parse accepts; DataWeave adds periods to
      // its own Date and DateTime values.
      OffsetDateTime date = OffsetDateTime.parse(String.valueOf(left));
      return (right instanceof Duration ? date.plus((Duration) right) : date.plus((Period) right)).toString();
    }
    if (left instanceof Number && right instanceof Number) {
      return ((Number) left).doubleValue() + ((Number) right).doubleValue();
    }
    // Any other pair is joined as text, so "a" + 1 gives "a1.0"; DataWeave's + does not join
    // strings, which needs ++ there.
    return String.valueOf(left) + right;
  }

  /** A value as JSON text. */
  public static String json(Object value) {
    return GSON.toJson(value);
  }

  /** A value as text; whole doubles without their ".0". */
  public static String text(Object value) {
    if (value instanceof Double && ((Double) value) == Math.rint((Double) value)) {
      return String.valueOf(((Double) value).longValue());
    }
    return String.valueOf(value);
  }

  /**
   * Reads a bound value as data: typed values by their value, streams as text, JSON text as maps, lists and scalars.
   */
  public static Object toData(Object value) {
    if (value instanceof TypedValue) {
      return toData(((TypedValue<?>) value).getValue());
    }
    if (value instanceof CursorStreamProvider) {
      value = ((CursorStreamProvider) value).openCursor();
    }
    if (value instanceof InputStream) {
      try (InputStream in = (InputStream) value) {
        value = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      } catch (IOException e) {
        throw new ExpressionExecutionException("Could not read the value", e);
      }
    }
    if (value instanceof String) {
      String text = ((String) value).trim();
      // A string that looks like a JSON object or array is parsed whatever its mime type;
      // DataWeave reads a value by its mime type, so text/plain content stays a string there.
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

  private static Object field(Object value, String name) {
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

  /**
   * A recursive-descent reader of the supported forms.
   */
  private static final class Reader {

    private final String text;
    private int pos;

    Reader(String text) {
      this.text = text;
    }

    Expression script() {
      String mimeType = null;
      Map<String, String> options = new LinkedHashMap<>();
      Map<String, Node> vars = new LinkedHashMap<>();
      skip();
      if (text.startsWith("%dw", pos) || text.startsWith("output ", pos) || text.startsWith("var ", pos)) {
        while (!text.startsWith("---", pos)) {
          if (pos >= text.length()) {
            throw error("'---' expected after the header");
          }
          boolean output = keyword("output");
          if (output || keyword("%dw")) {
            String value = word();
            mimeType = output ? value : mimeType;
            while (output && OPTION.matcher(text).region(pos, text.length()).lookingAt()) {
              skip();
              if (peek(',')) {
                pos++;
              }
              String name = identifier();
              expect('=');
              options.put(name, peek('"') || peek('\'') ? string() : word());
            }
          } else if (keyword("var")) {
            String name = identifier();
            expect('=');
            vars.put(name, expression());
          } else {
            // Only the %dw, output and var directives are read; DataWeave headers also take
            // import, fun, type and ns.
            throw error("Unsupported header directive '" + word() + "'");
          }
          skip();
        }
        pos += 3;
      }
      Node body = expression();
      skip();
      if (pos != text.length()) {
        throw error(Character.isLetter(text.charAt(pos)) ? "Unknown function '" + identifier() + "'" : "Unsupported expression");
      }
      return new Expression(mimeType, options, vars, body);
    }

    /** The text up to the next white space. */
    private String word() {
      skip();
      int start = pos;
      while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))) {
        pos++;
      }
      if (start == pos) {
        throw error("Value expected");
      }
      return text.substring(start, pos);
    }

    private Node expression() {
      if (keyword("if")) {
        expect('(');
        Node condition = expression();
        expect(')');
        Node whenTrue = expression();
        if (!keyword("else")) {
          throw error("'else' expected");
        }
        return new Node("if", null, List.of(condition, whenTrue, expression()));
      }
      Node left = comparison();
      while (keyword("default")) {
        left = call("default", left, comparison());
      }
      return left;
    }

    private Node comparison() {
      if (keyword("not")) {
        return call("not", comparison());
      }
      Node left = infix();
      skip();
      if (text.startsWith("==", pos) || text.startsWith("!=", pos)) {
        String operator = text.substring(pos, pos + 2);
        pos += 2;
        return call(operator, left, infix());
      }
      return left;
    }

    private Node infix() {
      Node left = sum();
      while (true) {
        skip();
        if (text.startsWith("++", pos)) {
          pos += 2;
          left = call("++", left, sum());
          continue;
        }
        int start = pos;
        String name = pos < text.length() && Character.isLetter(text.charAt(pos)) ? identifier() : "";
        if (!INFIX_CALLS.contains(name)) {
          pos = start;
          return left;
        }
        skip();
        Matcher lambda = LAMBDA.matcher(text).region(pos, text.length());
        if ((name.equals("map") || name.equals("filter")) && lambda.lookingAt()) {
          pos = lambda.end();
          List<String> parameters = lambda.group(2) == null ? List.of(lambda.group(1)) : List.of(lambda.group(1), lambda.group(2));
          left = call(name, left, new Node("lambda", parameters, List.of(expression())));
          continue;
        }
        Node right = sum();
        if (name.equals("replace")) {
          if (!keyword("with")) {
            throw error("'with' expected");
          }
          left = call(name, left, right, sum());
        } else {
          left = call(name, left, right);
        }
      }
    }

    private Node sum() {
      Node left = selector();
      while (true) {
        skip();
        if (pos >= text.length() || text.startsWith("++", pos) || text.startsWith("---", pos)
            || text.charAt(pos) != '+' && text.charAt(pos) != '-') {
          return left;
        }
        String operator = String.valueOf(text.charAt(pos++));
        left = call(operator, left, selector());
      }
    }

    private Node selector() {
      Node value = primary();
      skip();
      while (pos < text.length() && (text.charAt(pos) == '.' || text.charAt(pos) == '[')) {
        if (text.charAt(pos++) == '[') {
          value = call("[]", value, expression());
          expect(']');
        } else {
          skip();
          String key = pos < text.length() && text.charAt(pos) == '"' ? string() : identifier();
          value = new Node("select", key, List.of(value));
        }
        skip();
      }
      if (keyword("as")) {
        String type = identifier();
        // Here 'as' only converts to String; DataWeave also coerces to Number, Boolean, Date and
        // other types.
        if (!type.equals("String")) {
          throw error("Unsupported type '" + type + "' of 'as'");
        }
        value = call("as", value);
      }
      return value;
    }

    private Node primary() {
      skip();
      if (pos >= text.length()) {
        throw error("Value expected");
      }
      char c = text.charAt(pos);
      if (c == '(') {
        pos++;
        Node value = expression();
        expect(')');
        return value;
      }
      if (c == '[' || c == '{') {
        pos++;
        List<Object> keys = new ArrayList<>();
        List<Node> values = new ArrayList<>();
        char close = c == '[' ? ']' : '}';
        skip();
        while (pos < text.length() && text.charAt(pos) != close) {
          if (!values.isEmpty()) {
            expect(',');
            skip();
          }
          if (c == '{') {
            keys.add(pos < text.length() && (text.charAt(pos) == '"' || text.charAt(pos) == '\'') ? string() : identifier());
            expect(':');
          }
          values.add(expression());
          skip();
        }
        expect(close);
        return new Node(c == '[' ? "array" : "object", c == '[' ? null : keys, values);
      }
      if (c == '|') {
        int end = text.indexOf('|', pos + 1);
        if (end < 0) {
          throw error("Unclosed period");
        }
        String period = text.substring(pos + 1, end).trim();
        pos = end + 1;
        return literal(period.contains("T") ? Duration.parse(period) : Period.parse(period));
      }
      if (c == '"' || c == '\'') {
        return literal(string());
      }
      if (c == '/') {
        int end = pos + 1;
        while (end < text.length() && text.charAt(end) != '/') {
          end += text.charAt(end) == '\\' ? 2 : 1;
        }
        if (end >= text.length()) {
          throw error("Unclosed regex");
        }
        try {
          Pattern regex = Pattern.compile(text.substring(pos + 1, end));
          pos = end + 1;
          return literal(regex);
        } catch (PatternSyntaxException e) {
          throw error("Invalid regex (" + e.getDescription() + ")");
        }
      }
      if (Character.isDigit(c) || c == '-' && pos + 1 < text.length() && Character.isDigit(text.charAt(pos + 1))) {
        int start = pos++;
        while (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '.')) {
          pos++;
        }
        // Every number literal becomes a Double, so 0.1 + 0.2 gives 0.30000000000000004 here,
        // while DataWeave keeps decimal precision.
        return literal(Double.valueOf(text.substring(start, pos)));
      }
      if (c == '$') {
        pos++;
        return new Node("name", "$", List.of());
      }
      String name = identifier();
      switch (name) {
        case "null":
          return literal(null);
        case "true":
        case "false":
          return literal(Boolean.valueOf(name));
        default:
          skip();
          if (pos < text.length() && text.charAt(pos) == '(') {
            if (!CALLS.contains(name)) {
              throw error("Unknown function '" + name + "'");
            }
            pos++;
            List<Node> arguments = new ArrayList<>();
            while (!peek(')') || arguments.isEmpty() && !name.equals("now")) {
              if (!arguments.isEmpty()) {
                expect(',');
              }
              arguments.add(expression());
            }
            expect(')');
            return new Node("call", name, arguments);
          }
          return new Node("name", name, List.of());
      }
    }

    private String string() {
      char quote = text.charAt(pos++);
      StringBuilder value = new StringBuilder();
      while (pos < text.length() && text.charAt(pos) != quote) {
        char c = text.charAt(pos++);
        if (c == '\\' && pos < text.length()) {
          char escaped = text.charAt(pos++);
          value.append(escaped == 'n' ? '\n' : escaped == 't' ? '\t' : escaped);
        } else if (c == '$' && quote == '"' && pos < text.length()
            && (text.charAt(pos) == '(' || Character.isLetter(text.charAt(pos)))) {
          // DataWeave interpolates $(...) and $name inside double quotes; this reader rejects both
          // instead of keeping them as text.
          throw error("String interpolation is not supported");
        } else {
          value.append(c);
        }
      }
      if (pos >= text.length()) {
        throw error("Unclosed string");
      }
      pos++;
      return value.toString();
    }

    private static Node literal(Object value) {
      return new Node("literal", value, List.of());
    }

    private static Node call(String function, Node... operands) {
      return new Node("call", function, List.of(operands));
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

    private boolean peek(char c) {
      skip();
      return pos < text.length() && text.charAt(pos) == c;
    }

    private void expect(char c) {
      if (!peek(c)) {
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
