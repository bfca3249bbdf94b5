/*
 * Stand-in for the API-spec parser's object shape.
 */
package amf.shapes.client.platform.model.domain;

import java.util.List;
import static amf.core.client.platform.model.Vocab.*;


public class NodeShape extends AnyShape {

  public NodeShape(String... typeIris) {
    super(typeIris);
  }

  public List<PropertyShape> properties() {
    return objects(SHAPES + "property", PropertyShape.class);
  }
}
