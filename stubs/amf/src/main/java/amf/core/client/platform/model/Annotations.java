/*
 * Stand-in for the API-spec parser's source annotations: the file a node came from and its range.
 */
package amf.core.client.platform.model;

import java.util.Optional;

import org.mulesoft.common.client.lexical.PositionRange;

public class Annotations {

  private final String location;
  private final PositionRange lexical;

  public Annotations(String location, PositionRange lexical) {
    this.location = location;
    this.lexical = lexical == null ? PositionRange.ZERO : lexical;
  }

  public Optional<String> location() {
    return Optional.ofNullable(location);
  }

  public PositionRange lexical() {
    return lexical;
  }
}
