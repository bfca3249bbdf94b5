/*
 * Stand-in for the DataWeave type system: prints types and metadata as DataWeave text.
 */
package org.mule.weave.v2.ts;

import java.util.List;
import java.util.stream.Collectors;

import org.mule.weave.v2.api.tooling.ts.DWMetadataValue;
import org.mule.weave.v2.utils.StringEscapeHelper;

public final class TypeWriter {

  private TypeWriter() {
  }

  /** The type text, followed by {@code <~ {...}} when the type carries metadata. */
  public static String write(WeaveType type) {
    List<Metadata> metadata = type.metadataList();
    if (metadata.isEmpty()) {
      return type.typeText();
    }
    return "(" + type.typeText() + " <~ {" + metadata.stream()
        .map(m -> key(m.getName()) + ": " + value(m.getValue()))
        .collect(Collectors.joining(", ")) + "})";
  }

  /** Members of unions, intersections and functions are wrapped so they read back the same. */
  static String member(WeaveType type) {
    String text = write(type);
    boolean compound = type.metadataList().isEmpty()
        && (type instanceof UnionType || type instanceof IntersectionType || type instanceof FunctionType);
    return compound ? "(" + text + ")" : text;
  }

  static String key(String name) {
    return StringEscapeHelper.keyRequiresQuotes(name) ? quote(name) : name;
  }

  static String quote(String text) {
    return "\"" + StringEscapeHelper.escapeString(text) + "\"";
  }

  public static String value(DWMetadataValue value) {
    if (value instanceof LiteralMetadataValue literal) {
      return literal.getType() instanceof StringType ? quote(literal.getValue())
          : literal.getType() instanceof NullType ? "null" : literal.getValue();
    } else if (value instanceof ArrayMetadataValue array) {
      return "[" + List.of(array.getElements()).stream().map(TypeWriter::value).collect(Collectors.joining(", ")) + "]";
    } else if (value instanceof ObjectMetadataValue object) {
      return "{" + List.of(object.getProperties()).stream().map(TypeWriter::value).collect(Collectors.joining(", ")) + "}";
    } else if (value instanceof KeyValuePairMetadataValue kv) {
      return key(kv.getKey()) + ": " + value(kv.getValue());
    } else if (value instanceof VariableReferenceMetadataValue ref) {
      return ref.getVariableName();
    }
    throw new IllegalArgumentException("Unknown metadata value " + value);
  }
}
