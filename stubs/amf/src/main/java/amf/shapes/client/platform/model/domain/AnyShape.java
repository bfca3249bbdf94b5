/*
 * Stand-in for the API-spec parser's shape of any value.
 */
package amf.shapes.client.platform.model.domain;

import amf.core.client.platform.model.domain.Shape;


public class AnyShape extends Shape {

  public AnyShape(String... typeIris) {
    super(typeIris);
  }
}
