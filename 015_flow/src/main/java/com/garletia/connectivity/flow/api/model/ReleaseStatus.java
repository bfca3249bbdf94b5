/*
 * Lists connector release stages and parses them from their exact upper-case names.
 */
package com.garletia.connectivity.flow.api.model;

import java.util.Objects;

public enum ReleaseStatus {
  PILOT,
  BETA,
  GA;

  /**
   * Case-sensitive: "ga" is rejected with IllegalArgumentException, and null gives a
   * NullPointerException with the given message.
   */
  public static ReleaseStatus fromString(final String releaseStatus) {
    return switch (Objects.requireNonNull(releaseStatus, "Release status cannot be null.")) {
      case "PILOT" -> PILOT;
      case "BETA" -> BETA;
      case "GA" -> GA;
      default -> throw new IllegalArgumentException("Unsupported release status: " + releaseStatus);
    };

  }

}
