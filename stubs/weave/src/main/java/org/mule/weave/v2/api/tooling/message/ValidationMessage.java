/*
 * Stand-in for the DataWeave tooling API: a message tied to a location.
 */
package org.mule.weave.v2.api.tooling.message;

import org.mule.weave.v2.api.tooling.location.Location;

public class ValidationMessage {

  private final Message message;
  private final Location location;

  public ValidationMessage(Message message, Location location) {
    this.message = message;
    this.location = location;
  }

  public Message getMessage() {
    return message;
  }

  public Location getLocation() {
    return location;
  }

  @Override
  public String toString() {
    return message.getKind() + ": " + message.getMessage() + (location == null ? "" : " at " + location.toStringRepresentation());
  }
}
