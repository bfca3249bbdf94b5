/*
 * Stand-in for the API-spec parser's validation finding: a message and where it was found.
 */
package amf.core.client.platform.validation;

public class AMFValidationResult {

  private final String message;
  private final String location;

  public AMFValidationResult(String message, String location) {
    this.message = message;
    this.location = location;
  }

  public String message() {
    return message;
  }

  public String location() {
    return location;
  }

  @Override
  public String toString() {
    return location == null ? message : location + ": " + message;
  }
}
