/*
 * Stand-in for the API-spec parser's scalar shape (data type IRI and format).
 */
package amf.shapes.client.platform.model.domain;

import amf.core.client.platform.model.StrField;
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

  public ScalarShape withDataType(String dataType) {
    // Appends: later calls leave dataType() unchanged, where the library replaces it.
    withValue(SHAPES + "datatype", dataType, null);
    return this;
  }
}
