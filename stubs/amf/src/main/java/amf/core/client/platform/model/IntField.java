/*
 * Stand-in for the API-spec parser's model: an integer property value (0 when unset).
 */
package amf.core.client.platform.model;

public class IntField {

  private final Integer value;

  public IntField(Integer value) {
    this.value = value;
  }

  public int value() {
    return value == null ? 0 : value;
  }

  public boolean isNull() {
    return value == null;
  }
}
