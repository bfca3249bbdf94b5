/*
 * Stand-in for the DataWeave parser: a range in a named resource.
 */
package org.mule.weave.v2.parser.location;

import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

public class WeaveLocation implements Location {

  private final Position startPosition;
  private final Position endPosition;
  private final NameIdentifier resourceName;

  public WeaveLocation(Position startPosition, Position endPosition, NameIdentifier resourceName) {
    this.startPosition = startPosition;
    this.endPosition = endPosition;
    this.resourceName = resourceName;
  }

  public Position startPosition() {
    return startPosition;
  }

  public Position endPosition() {
    return endPosition;
  }

  public NameIdentifier resourceName() {
    return resourceName;
  }

  @Override
  public NameIdentifier getResourceIdentifier() {
    return resourceName;
  }

  @Override
  public Position getStartPosition() {
    return startPosition;
  }

  @Override
  public Position getEndPosition() {
    return endPosition;
  }

  @Override
  public String toString() {
    return toStringRepresentation();
  }
}
