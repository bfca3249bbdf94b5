/* Stand-in for the extension host API type Preconditions: only the members this project calls, written from its callers. */
package org.mule.runtime.api.util;

public final class Preconditions {

  private Preconditions() {}

  public static void checkArgument(boolean condition, String message) {
    if (!condition) {
      throw new IllegalArgumentException(message);
    }
  }

  public static void checkState(boolean condition, String message) {
    if (!condition) {
      throw new IllegalStateException(message);
    }
  }
}
