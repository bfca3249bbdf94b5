/*
 * Stand-in for the API-spec parser: the data type IRIs of scalar shapes.
 */
package amf.core.client.scala.model;

import static amf.core.client.platform.model.Vocab.SHAPES;
import static amf.core.client.platform.model.Vocab.XSD;

public final class DataType {

  private DataType() {
  }

  /** The IRI of a data type given by its short name (string, integer, number, ...). */
  public static String apply(String name, boolean strict) {
    return "number".equals(name) || "password".equals(name) ? SHAPES + name : XSD + name;
  }
}
