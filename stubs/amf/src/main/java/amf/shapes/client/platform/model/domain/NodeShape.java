/*
 * Stand-in for the API-spec parser's object shape.
 */
package amf.shapes.client.platform.model.domain;

import amf.core.client.platform.model.domain.Shape;

import java.util.List;
import static amf.core.client.platform.model.Vocab.*;


public class NodeShape extends AnyShape {

  public NodeShape(String... typeIris) {
    super(typeIris);
  }

  /** The schema of the properties that are not declared, if it is given. */
  public Shape additionalPropertiesSchema() {
    return object(SHAPES + "additionalPropertiesSchema", Shape.class);
  }

  public List<PropertyShape> properties() {
    return objects(SHAPES + "property", PropertyShape.class);
  }
}
