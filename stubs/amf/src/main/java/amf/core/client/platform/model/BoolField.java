/*
 * Stand-in for the API-spec parser's optional boolean field.
 */
package amf.core.client.platform.model;

public class BoolField {

  private final Boolean value;

  public BoolField(Boolean value) {
    this.value = value;
  }

  public boolean value() {
    return Boolean.TRUE.equals(value);
  }

  public boolean is(boolean other) {
    return value != null && value == other;
  }

  public boolean isNull() {
    return value == null;
  }
}
