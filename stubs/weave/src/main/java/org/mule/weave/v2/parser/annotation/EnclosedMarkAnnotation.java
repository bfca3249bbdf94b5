/*
 * Stand-in for the DataWeave parser: marks a node written between parentheses.
 */
package org.mule.weave.v2.parser.annotation;

import org.mule.weave.v2.parser.location.WeaveLocation;

public record EnclosedMarkAnnotation(WeaveLocation location) implements AstNodeAnnotation {

  public static EnclosedMarkAnnotation apply(WeaveLocation location) {
    return new EnclosedMarkAnnotation(location);
  }
}
