package com.garletia.connectivity.linkweave.api.loader;

import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.location.Location;

/**
 * Thrown when a connector read from DataWeave does not have the expected shape. It carries the
 * location in the DataWeave source the problem was found at, when one is known.
 */
public class InvalidConnectorException extends RuntimeException {

  private final @Nullable Location location;

  /**
   * The message is the given text, a line break and the location, when one is known.
   */
  public InvalidConnectorException(String message, @Nullable Location location) {
    super(message + "\n" + (location == null ? "" : location.toStringRepresentation()));
    this.location = location;
  }

  public @Nullable Location getLocation() {
    return location;
  }

  /**
   * The location that starts last in the source, so an error about something missing points just
   * after what is there; empty when no location (or none with a known position) is given.
   */
  public static <L extends Location> Optional<L> lastLocation(List<L> locations) {
    return locations.stream()
        .filter(Objects::nonNull)
        .filter(l -> l.getStartPosition() != null && l.getStartPosition().getIndex() >= 0)
        .max(Comparator.comparingInt(l -> l.getStartPosition().getIndex()));
  }
}
