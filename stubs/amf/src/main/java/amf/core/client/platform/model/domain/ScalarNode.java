/*
 * Stand-in for the API-spec parser's model: a scalar data value with its data type IRI.
 */
package amf.core.client.platform.model.domain;

import static amf.core.client.platform.model.Vocab.XSD;

import java.math.BigDecimal;
import java.math.BigInteger;

import amf.core.client.platform.model.StrField;

public class ScalarNode extends DataNode {

  private final Object value;
  private final String dataType;

  public ScalarNode(Object value, String dataType) {
    super("http://a.ml/vocabularies/data#Scalar");
    this.value = value;
    this.dataType = dataType;
  }

  /** A scalar read from a document, typed by its Java value. */
  public static ScalarNode of(Object value) {
    String type = value instanceof Boolean ? "boolean"
        : value instanceof Integer || value instanceof Long || value instanceof BigInteger ? "integer"
        : value instanceof Number || value instanceof BigDecimal ? "double" : "string";
    return new ScalarNode(value, XSD + type);
  }

  public StrField value() {
    return new StrField(value);
  }

  public StrField dataType() {
    return new StrField(dataType);
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
