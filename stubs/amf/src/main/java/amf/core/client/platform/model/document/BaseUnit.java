/*
 * Stand-in for the API-spec parser's parsed document unit.
 */
package amf.core.client.platform.model.document;

public class BaseUnit {

  private final String location;

  public BaseUnit(String location) {
    this.location = location;
  }

  public String location() {
    return location;
  }
}
