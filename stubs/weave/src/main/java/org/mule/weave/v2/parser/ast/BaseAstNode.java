/*
 * Stand-in for the DataWeave parser: keeps the location of a node (unknown until set).
 */
package org.mule.weave.v2.parser.ast;

import org.mule.weave.v2.parser.location.UnknownLocation$;
import org.mule.weave.v2.parser.location.WeaveLocation;

public abstract class BaseAstNode implements AstNode {

  private WeaveLocation location = UnknownLocation$.MODULE$;

  @Override
  public WeaveLocation location() {
    return location;
  }

  public void _location_$eq(WeaveLocation location) {
    this.location = location;
  }
}
