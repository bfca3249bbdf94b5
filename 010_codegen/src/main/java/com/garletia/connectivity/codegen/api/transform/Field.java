package com.garletia.connectivity.codegen.api.transform;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

/**
 * Represents a field reference within a field path.
 * <p>
 * A field may be a direct reference to a field in an object `{"firstSubfield": { "targetField": ... } }`,
 * or a subfield inside of an array, in which case it uses a wildcard selector "boo.*"
 */
public class Field {

  /**
   * Empty parts, printed as ":root"; built privately since the public list constructor rejects an
   * empty list.
   */
  public static final Field ROOT = new Field();

  private final boolean isWildcard;

  private final List<String> fieldParts;

  private Field() {
    this.fieldParts = List.of();
    this.isWildcard = false;
  }

  /**
   * Field path accessor
   *
   * @param field the specified field path
   */
  public Field(String field) {
    // Splits on literal dots: "a.b.c" gives the parts [a, b, c].
    this(List.of(field.split("\\.")), false);
  }

  /**
   * Field path accessor
   *
   * @param fieldParts the specified field parts
   */
  public Field(List<String> fieldParts) {
    this(fieldParts, false);
    // Checked after this(...) because delegation must come first.
    if (fieldParts.isEmpty()) {
      throw new IllegalArgumentException("Field parts cannot be an empty list");
    }
  }

  private Field(List<String> fieldParts, boolean isWildcard) {
    this.fieldParts = Collections.unmodifiableList(fieldParts);
    this.isWildcard = isWildcard;
  }

  /**
   * Constructs a subfield of the field path
   *
   * @param name the field name
   * @return the subfield path
   */
  public Field subfield(String name) {
    if (isWildcard) {
      throw new IllegalStateException("Construction of subfields of a wildcard field is not allowed");
    }
    // Copies the parts so this field stays unchanged; the result is never a wildcard.
    var newFieldParts = new ArrayList<>(fieldParts);
    newFieldParts.add(name);
    return new Field(newFieldParts);
  }

  public List<String> getFieldParts() {
    return fieldParts;
  }

  public boolean isWildcard() {
    return isWildcard;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o)
      return true;
    if (o == null || getClass() != o.getClass())
      return false;
    Field field = (Field) o;
    return Objects.equals(fieldParts, field.fieldParts) && isWildcard == field.isWildcard;
  }

  @Override
  public int hashCode() {
    // Ignores isWildcard; still consistent with equals, since equal fields always share their
    // parts.
    return Objects.hashCode(fieldParts);
  }

  @Override
  public String toString() {
    if (fieldParts.isEmpty()) {
      return ":root";
    }
    return String.join(".", fieldParts);
  }

  /**
   * True when this field's parts are a prefix of, or equal to, the other's; ROOT is a parent of
   * every field and the wildcard flag is ignored.
   */
  public boolean isParentOf(Field fieldPath) {
    var otherFieldParts = fieldPath.getFieldParts();
    var limit = Math.min(fieldParts.size(), otherFieldParts.size());
    return fieldParts.equals(otherFieldParts.subList(0, limit));
  }

  /**
   * Removes a number of parts from the prefix of the field.
   * <p>
   * Removing every part leaves an empty list of parts, which is rejected with an IllegalArgumentException.
   *
   * @param count The amount of parts to remove.
   * @return A field with the prefix removed
   */
  public Field drop(int count) {
    // Example: "a.b.c".drop(1) is "b.c". A count above depth makes subList throw
    // IndexOutOfBoundsException.
    var newParts = fieldParts.subList(count, fieldParts.size());
    return new Field(newParts);
  }

  public Field withPrefix(String wrapper) {
    var newParts = new ArrayList<>(fieldParts);
    // Example: "b.c" with prefix "a" becomes "a.b.c"; the wildcard flag is not carried over.
    newParts.add(0, wrapper);
    return new Field(newParts);
  }

  public int depth() {
    return fieldParts.size();
  }

  public Field asWildcard() {
    return new Field(fieldParts, true);
  }
}
