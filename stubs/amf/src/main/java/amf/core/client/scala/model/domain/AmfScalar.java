/*
 * Stand-in for the API-spec parser's scalar value holder.
 */
package amf.core.client.scala.model.domain;

public class AmfScalar {

  private final Object value;

  public AmfScalar(Object value) {
    this.value = value;
  }

  public Object value() {
    return value;
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
