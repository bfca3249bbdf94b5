/*
 * Stand-in for the DataWeave SDK: creates what a parse needs.
 */
package org.mule.weave.v2.sdk;

public final class ParsingContextFactory {

  private ParsingContextFactory() {
  }

  /** The components (annotation processors and the like) of a plain parse: none in this stand-in. */
  public static ParsingComponentManager createDefaultComponentManager() {
    return new ParsingComponentManager();
  }
}
