/*
 * Stand-in for the DataWeave parser: the location of nodes and types built in code.
 */
package org.mule.weave.v2.parser.location;

import org.mule.weave.v2.parser.ast.variables.NameIdentifier;

public final class UnknownLocation$ extends WeaveLocation {

  public static final UnknownLocation$ MODULE$ = new UnknownLocation$();

  private UnknownLocation$() {
    super(SimpleParserPosition.UNKNOWN, SimpleParserPosition.UNKNOWN, NameIdentifier.ANONYMOUS_NAME());
  }
}
