/*
 * Stand-in for the API-spec parser's object property.
 */
package amf.shapes.client.platform.model.domain;

import amf.core.client.platform.model.domain.Shape;
import static amf.core.client.platform.model.Vocab.*;


public class PropertyShape extends Shape {

  public PropertyShape(String... typeIris) {
    super(typeIris);
  }

  public Shape range() {
    return object(SHAPES + "range", Shape.class);
  }

  public int minCount() {
    return graph().scalarByProperty(SHAPES + "minCount").isEmpty() ? 0 : 1;
  }
}
