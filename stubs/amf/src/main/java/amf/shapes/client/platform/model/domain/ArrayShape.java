/*
 * Stand-in for the API-spec parser's array shape.
 */
package amf.shapes.client.platform.model.domain;

import amf.core.client.platform.model.domain.Shape;
import static amf.core.client.platform.model.Vocab.*;


public class ArrayShape extends AnyShape {

  public ArrayShape(String... typeIris) {
    super(typeIris);
  }

  public Shape items() {
    return object(SHAPES + "items", Shape.class);
  }
}
