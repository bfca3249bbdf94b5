/*
 * Stand-in for the API-spec parser's union shape.
 */
package amf.shapes.client.platform.model.domain;

import amf.core.client.platform.model.domain.Shape;
import java.util.List;
import static amf.core.client.platform.model.Vocab.*;


public class UnionShape extends AnyShape {

  public UnionShape(String... typeIris) {
    super(typeIris);
  }

  public List<Shape> anyOf() {
    return objects(SHAPES + "anyOf", Shape.class);
  }
}
