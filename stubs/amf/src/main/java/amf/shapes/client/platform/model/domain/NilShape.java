/*
 * Stand-in for the API-spec parser's null shape.
 */
package amf.shapes.client.platform.model.domain;


public class NilShape extends AnyShape {

  public NilShape(String... typeIris) {
    super(typeIris);
  }
}
