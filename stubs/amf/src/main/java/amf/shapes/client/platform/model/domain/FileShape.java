/*
 * Stand-in for the API-spec parser's file (binary) shape.
 */
package amf.shapes.client.platform.model.domain;


public class FileShape extends AnyShape {

  public FileShape(String... typeIris) {
    super(typeIris);
  }
}
