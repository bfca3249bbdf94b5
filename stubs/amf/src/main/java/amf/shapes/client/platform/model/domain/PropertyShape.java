/*
 * Stand-in for the API-spec parser's object property.
 */
package amf.shapes.client.platform.model.domain;

import amf.core.client.platform.model.IntField;
import amf.core.client.platform.model.domain.Shape;
import static amf.core.client.platform.model.Vocab.*;


public class PropertyShape extends Shape {

  public PropertyShape(String... typeIris) {
    super(typeIris);
  }

  public Shape range() {
    return object(SHAPES + "range", Shape.class);
  }

  public IntField minCount() {
    return new IntField((Integer) graph().scalarByProperty(SHAPES + "minCount").stream().findFirst().orElse(null));
  }

  public IntField maxCount() {
    return new IntField((Integer) graph().scalarByProperty(SHAPES + "maxCount").stream().findFirst().orElse(null));
  }
}
