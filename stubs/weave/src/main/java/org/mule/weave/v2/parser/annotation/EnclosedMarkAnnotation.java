/*
 * Stand-in for the DataWeave parser: marks an expression that is written between parentheses.
 */
package org.mule.weave.v2.parser.annotation;

import org.mule.weave.v2.parser.location.WeaveLocation;

public class EnclosedMarkAnnotation implements AstNodeAnnotation {

  private final WeaveLocation location;

  public EnclosedMarkAnnotation(WeaveLocation location) {
    this.location = location;
  }

  public static EnclosedMarkAnnotation apply(WeaveLocation location) {
    return new EnclosedMarkAnnotation(location);
  }

  public WeaveLocation location() {
    return location;
  }
}
