/*
 * Stand-in for the API-spec parser's scalar shape (data type IRI and format).
 */
package amf.shapes.client.platform.model.domain;

import amf.core.client.platform.model.StrField;
import java.util.List;
import static amf.core.client.platform.model.Vocab.*;


public class ScalarShape extends AnyShape {

  public ScalarShape(String... typeIris) {
    super(typeIris);
  }

  public StrField dataType() {
    return str(SHAPES + "datatype");
  }

  public StrField format() {
    return str(SHAPES + "format");
  }

  public StrField pattern() {
    return str(SHAPES + "pattern");
  }

  public List<Object> values() {
    return graph().scalarByProperty(SHAPES + "in");
  }
}
