/*
 * Static helper that sends info-level messages to the System.Logger named after the linkweave
 * package; it cannot be instantiated.
 */
package com.garletia.connectivity.linkweave.api;

import java.lang.System.Logger.Level;

/**
 * The log of the linkweave runtime.
 */
public final class LWLogger {

  private static final System.Logger LOGGER = System.getLogger("com.garletia.connectivity.linkweave");

  private LWLogger() {
  }

  public static void logInfo(String message) {
    LOGGER.log(Level.INFO, message);
  }
}
