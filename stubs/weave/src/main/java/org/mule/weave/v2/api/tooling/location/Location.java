/*
 * Stand-in for the DataWeave tooling API: a range in a resource.
 */
package org.mule.weave.v2.api.tooling.location;

public interface Location {

  ResourceIdentifier getResourceIdentifier();

  Position getStartPosition();

  Position getEndPosition();

  /** The resource name and the start line and column, e.g. a::B@3:5. */
  default String toStringRepresentation() {
    return getResourceIdentifier().getFQNIdentifier() + "@" + getStartPosition().getLine() + ":" + getStartPosition().getColumn();
  }
}
