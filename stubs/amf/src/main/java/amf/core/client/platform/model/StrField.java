/*
 * Stand-in for the API-spec parser's optional string field.
 */
package amf.core.client.platform.model;

import java.util.Optional;

public class StrField {

  private final String value;

  public StrField(Object value) {
    this.value = value == null ? null : value.toString();
  }

  public String value() {
    return value;
  }

  public Optional<String> option() {
    return Optional.ofNullable(value);
  }

  public boolean is(String other) {
    return other.equals(value);
  }

  public boolean isNull() {
    return value == null;
  }

  public boolean nonNull() {
    return value != null;
  }

  public boolean nonEmpty() {
    return value != null && !value.isEmpty();
  }

  public boolean isNullOrEmpty() {
    return !nonEmpty();
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
