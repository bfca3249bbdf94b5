/*
 * Stand-in for the DataWeave parser, limited to type declarations: reads the text a type catalog
 * writes ("%dw 2.x" then "type Name<T> = <type>" lines) back into types. It reads the type
 * syntax the stand-in types print: String, Number, ... and literals, objects {a: T, b?: T, c*: T}
 * (closed {| |}, ordered {- -}), Array<T>, Type<T>, unions, intersections, function types
 * (a: T) -> R, references with type arguments, selectors Ref.field and metadata (T <~ {k: v}).
 * Nothing else of DataWeave is parsed.
 */
package org.mule.weave.v2.api.tooling.impl.ts.catalog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.parser.ast.QName;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;
import org.mule.weave.v2.ts.AnyType;
import org.mule.weave.v2.ts.ArrayMetadataValue;
import org.mule.weave.v2.ts.ArrayType;
import org.mule.weave.v2.ts.BinaryType;
import org.mule.weave.v2.ts.BooleanType;
import org.mule.weave.v2.ts.DateTimeType;
import org.mule.weave.v2.ts.FunctionType;
import org.mule.weave.v2.ts.FunctionTypeParameter;
import org.mule.weave.v2.ts.IntersectionType;
import org.mule.weave.v2.ts.KeyType;
import org.mule.weave.v2.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.ts.KeyValuePairType;
import org.mule.weave.v2.ts.LiteralMetadataValue;
import org.mule.weave.v2.ts.LocalDateTimeType;
import org.mule.weave.v2.ts.LocalDateType;
import org.mule.weave.v2.ts.LocalTimeType;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.MetadataValue;
import org.mule.weave.v2.ts.NameType;
import org.mule.weave.v2.ts.NameValuePairType;
import org.mule.weave.v2.ts.NothingType;
import org.mule.weave.v2.ts.NullType;
import org.mule.weave.v2.ts.NumberType;
import org.mule.weave.v2.ts.ObjectMetadataValue;
import org.mule.weave.v2.ts.ObjectType;
import org.mule.weave.v2.ts.PeriodType;
import org.mule.weave.v2.ts.ReferenceType;
import org.mule.weave.v2.ts.RegexType;
import org.mule.weave.v2.ts.SimpleReferenceType;
import org.mule.weave.v2.ts.StringType;
import org.mule.weave.v2.ts.TimeType;
import org.mule.weave.v2.ts.TypeParameter;
import org.mule.weave.v2.ts.TypeSelectorType;
import org.mule.weave.v2.ts.TypeType;
import org.mule.weave.v2.ts.UnionType;
import org.mule.weave.v2.ts.VariableReferenceMetadataValue;
import org.mule.weave.v2.ts.WeaveType;

import scala.Option;
import scala.collection.JavaConverters;
import scala.collection.Seq;

class TypeDeclarationReader {

  private static final Map<String, Supplier<WeaveType>> BASIC = Map.ofEntries(
      Map.entry("String", () -> new StringType(Option.empty())),
      Map.entry("Number", () -> new NumberType(Option.empty())),
      Map.entry("Boolean", () -> new BooleanType(Option.empty(), null)),
      Map.entry("Null", NullType::new),
      Map.entry("Any", AnyType::new),
      Map.entry("Nothing", NothingType::new),
      Map.entry("Binary", BinaryType::new),
      Map.entry("DateTime", DateTimeType::new),
      Map.entry("Date", LocalDateType::new),
      Map.entry("LocalDateTime", LocalDateTimeType::new),
      Map.entry("LocalTime", LocalTimeType::new),
      Map.entry("Time", TimeType::new),
      Map.entry("Period", PeriodType::new),
      Map.entry("Regex", RegexType::new));

  private final String text;
  private final Map<String, DWType> declared;
  private final List<String> errors = new ArrayList<>();
  private final Set<String> typeParameters = new HashSet<>();
  private int pos;

  TypeDeclarationReader(String text, Map<String, DWType> declared) {
    this.text = text;
    this.declared = declared;
  }

  /** Reads every declaration into the map; returns the problems found (a bad declaration is skipped). */
  List<String> read() {
    skipSpace();
    if (text.startsWith("%dw", pos)) {
      pos = lineEnd();
    }
    while (true) {
      skipSpace();
      if (pos >= text.length()) {
        return errors;
      }
      int start = pos;
      try {
        declaration();
      } catch (IllegalArgumentException e) {
        errors.add("Line " + (text.substring(0, start).chars().filter(c -> c == '\n').count() + 1) + ": " + e.getMessage());
        pos = Math.max(lineEnd(), start + 1);
      }
    }
  }

  private void declaration() {
    expectWord("type");
    String name = name();
    typeParameters.clear();
    if (accept("<")) {
      do {
        typeParameters.add(name());
      } while (accept(","));
      expect(">");
    }
    expect("=");
    declared.put(name, type());
  }

  private WeaveType type() {
    List<WeaveType> members = new ArrayList<>();
    members.add(intersection());
    while (peekUnionBar()) {
      expect("|");
      members.add(intersection());
    }
    return members.size() == 1 ? members.get(0) : new UnionType(seq(members));
  }

  /** A bar that does not close an object ({@code |}} or {@code |-}}). */
  private boolean peekUnionBar() {
    skipSpace();
    if (!text.startsWith("|", pos)) {
      return false;
    }
    int next = skip(pos + 1);
    return !(text.startsWith("}", next) || (text.startsWith("-", next) && text.startsWith("}", skip(next + 1))));
  }

  private WeaveType intersection() {
    List<WeaveType> members = new ArrayList<>();
    members.add(postfix());
    while (accept("&")) {
      members.add(postfix());
    }
    return members.size() == 1 ? members.get(0) : new IntersectionType(seq(members));
  }

  private WeaveType postfix() {
    WeaveType type = primary();
    while (peek(".")) {
      expect(".");
      if (!(type instanceof ReferenceType reference)) {
        throw new IllegalArgumentException("only a named type can have a field selected");
      }
      type = new TypeSelectorType(reference, key());
    }
    return type;
  }

  private WeaveType primary() {
    skipSpace();
    if (peek("(")) {
      return parenthesized();
    }
    if (peek("{")) {
      return object();
    }
    if (peek("\"")) {
      return new StringType(Option.apply(string()));
    }
    if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '-')) {
      return new NumberType(Option.apply(number()));
    }
    String name = name();
    switch (name) {
      case "true", "false":
        return new BooleanType(Option.apply(Boolean.valueOf(name)), null);
      case "Array":
        expect("<");
        WeaveType of = type();
        expect(">");
        return new ArrayType(of);
      case "Type":
        expect("<");
        WeaveType t = type();
        expect(">");
        return new TypeType(t);
      default:
        if (BASIC.containsKey(name)) {
          return BASIC.get(name).get();
        }
        if (typeParameters.contains(name)) {
          return new TypeParameter(name, Option.empty());
        }
        Option<Seq<WeaveType>> arguments = Option.empty();
        if (accept("<")) {
          List<WeaveType> list = new ArrayList<>();
          do {
            list.add(type());
          } while (accept(","));
          expect(">");
          arguments = Option.apply(seq(list));
        }
        return new SimpleReferenceType(NameIdentifier.fromFQN(name), arguments, () -> {
          DWType target = declared.get(name);
          if (!(target instanceof WeaveType weaveType)) {
            throw new IllegalStateException("The type '" + name + "' is not declared in the catalog");
          }
          return weaveType;
        });
    }
  }

  /** A function type, or a type in parentheses, possibly with metadata. */
  private WeaveType parenthesized() {
    expect("(");
    if (isFunctionStart()) {
      List<FunctionTypeParameter> params = new ArrayList<>();
      if (!peek(")")) {
        do {
          String name = name();
          boolean optional = accept("?");
          expect(":");
          params.add(new FunctionTypeParameter(name, type(), optional));
        } while (accept(","));
      }
      expect(")");
      expect("->");
      return new FunctionType(seq(params), postfix());
    }
    WeaveType type = type();
    if (accept("<~")) {
      metadata(type);
    }
    expect(")");
    return type;
  }

  private boolean isFunctionStart() {
    skipSpace();
    if (peek(")")) {
      return true;
    }
    int save = pos;
    try {
      name();
      accept("?");
      return peek(":");
    } catch (IllegalArgumentException e) {
      return false;
    } finally {
      pos = save;
    }
  }

  private WeaveType object() {
    expect("{");
    boolean ordered = accept("-");
    boolean closed = accept("|");
    List<KeyValuePairType> properties = new ArrayList<>();
    while (!(peek("}") || (closed && peek("|")) || (ordered && peek("-")))) {
      properties.add(property());
      if (!accept(",")) {
        break;
      }
    }
    if (closed) {
      expect("|");
    }
    if (ordered) {
      expect("-");
    }
    expect("}");
    return new ObjectType(seq(properties), closed, ordered);
  }

  private KeyValuePairType property() {
    if (peek("(") && !isKeyWithMetadata()) {
      expect("(");
      KeyValuePairType property = property();
      expect("<~");
      metadata(property);
      expect(")");
      return property;
    }
    WeaveType key = keyType();
    boolean optional = accept("?");
    boolean repeated = accept("*");
    expect(":");
    return new KeyValuePairType(key, type(), optional, repeated);
  }

  /** Whether the parenthesis holds a key with metadata rather than a whole property. */
  private boolean isKeyWithMetadata() {
    int save = pos;
    try {
      expect("(");
      key();
      return peek("<~");
    } catch (IllegalArgumentException e) {
      return false;
    } finally {
      pos = save;
    }
  }

  private WeaveType keyType() {
    if (accept("(")) {
      WeaveType key = keyType();
      expect("<~");
      metadata(key);
      expect(")");
      return key;
    }
    String name = key();
    NameType nameType = new NameType("_".equals(name) ? Option.empty() : Option.apply(new QName(name, Option.empty())));
    List<NameValuePairType> attributes = new ArrayList<>();
    if (accept("@(")) {
      do {
        String attribute = key();
        boolean optional = accept("?");
        expect(":");
        attributes.add(new NameValuePairType(new NameType(Option.apply(new QName(attribute, Option.empty()))), type(), optional));
      } while (accept(","));
      expect(")");
    }
    return new KeyType(nameType, seq(attributes));
  }

  private void metadata(WeaveType type) {
    expect("{");
    if (!peek("}")) {
      do {
        String name = key();
        expect(":");
        type.withMetadata(new Metadata(name, metadataValue(), null));
      } while (accept(","));
    }
    expect("}");
  }

  private MetadataValue metadataValue() {
    skipSpace();
    if (peek("\"")) {
      return new LiteralMetadataValue(string(), new StringType(Option.empty()), null);
    }
    if (pos < text.length() && (Character.isDigit(text.charAt(pos)) || text.charAt(pos) == '-')) {
      return new LiteralMetadataValue(number(), new NumberType(Option.empty()), null);
    }
    if (accept("[")) {
      List<MetadataValue> elements = new ArrayList<>();
      if (!peek("]")) {
        do {
          elements.add(metadataValue());
        } while (accept(","));
      }
      expect("]");
      return new ArrayMetadataValue(seq(elements), null);
    }
    if (accept("{")) {
      List<KeyValuePairMetadataValue> properties = new ArrayList<>();
      if (!peek("}")) {
        do {
          String key = key();
          expect(":");
          properties.add(new KeyValuePairMetadataValue(key, metadataValue(), null));
        } while (accept(","));
      }
      expect("}");
      return new ObjectMetadataValue(seq(properties), null);
    }
    String name = name();
    return switch (name) {
      case "true", "false" -> new LiteralMetadataValue(name, new BooleanType(Option.empty(), null), null);
      case "null" -> new LiteralMetadataValue("null", new NullType(), null);
      default -> new VariableReferenceMetadataValue(name, null);
    };
  }

  private String key() {
    skipSpace();
    return peek("\"") ? string() : name();
  }

  /** An identifier, possibly qualified (a::b::C). */
  private String name() {
    skipSpace();
    int start = pos;
    while (pos < text.length()) {
      char c = text.charAt(pos);
      if (Character.isLetterOrDigit(c) || c == '_' || c == '$') {
        pos++;
      } else if (text.startsWith("::", pos) && pos > start) {
        pos += 2;
      } else {
        break;
      }
    }
    if (pos == start) {
      throw new IllegalArgumentException("expected a name but found " + found());
    }
    return text.substring(start, pos);
  }

  private String number() {
    skipSpace();
    int start = pos;
    if (text.charAt(pos) == '-') {
      pos++;
    }
    while (pos < text.length() && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '.'
        || (text.charAt(pos) == '-' && Character.toLowerCase(text.charAt(pos - 1)) == 'e')
        || (text.charAt(pos) == '+' && Character.toLowerCase(text.charAt(pos - 1)) == 'e'))) {
      pos++;
    }
    if (pos == start || (pos == start + 1 && text.charAt(start) == '-')) {
      throw new IllegalArgumentException("expected a number but found " + found());
    }
    return text.substring(start, pos);
  }

  private String string() {
    expect("\"");
    StringBuilder sb = new StringBuilder();
    while (pos < text.length() && text.charAt(pos) != '"') {
      char c = text.charAt(pos++);
      if (c == '\\' && pos < text.length()) {
        char e = text.charAt(pos++);
        // Only n, r and t are translated after a backslash, and any other escaped character is
        // kept as itself. A backslash-u unicode escape therefore comes out as the letter u
        // followed by its hex digits, where the DataWeave parser decodes it into one character.
        sb.append(switch (e) {
          case 'n' -> '\n';
          case 'r' -> '\r';
          case 't' -> '\t';
          default -> e;
        });
      } else {
        sb.append(c);
      }
    }
    expect("\"");
    return sb.toString();
  }

  private void expectWord(String word) {
    String name = name();
    if (!name.equals(word)) {
      throw new IllegalArgumentException("expected '" + word + "' but found '" + name + "'");
    }
  }

  private void expect(String token) {
    if (!accept(token)) {
      throw new IllegalArgumentException("expected '" + token + "' but found " + found());
    }
  }

  private boolean accept(String token) {
    if (peek(token)) {
      pos += token.length();
      return true;
    }
    return false;
  }

  private boolean peek(String token) {
    skipSpace();
    return text.startsWith(token, pos);
  }

  private String found() {
    return pos >= text.length() ? "the end" : "'" + text.substring(pos, Math.min(text.length(), pos + 12)).split("\n")[0] + "'";
  }

  /**
   * Only whitespace is skipped, not DataWeave's line or block comments. A comment line in the text
   * fails in declaration(), is reported as an error and is skipped to its line end, where the
   * DataWeave parser would ignore it.
   */
  private void skipSpace() {
    pos = skip(pos);
  }

  private int skip(int from) {
    int i = from;
    while (i < text.length() && Character.isWhitespace(text.charAt(i))) {
      i++;
    }
    return i;
  }

  private int lineEnd() {
    int end = text.indexOf('\n', pos);
    return end < 0 ? text.length() : end;
  }

  private static <T> Seq<T> seq(List<T> list) {
    return JavaConverters.asScalaBuffer(list);
  }
}
