/*
 * Stand-in for the DataWeave type system: a reference target that is already known.
 */
package org.mule.weave.v2.ts;

import scala.Option;

public class LiteralReference implements TypeRef {

  private final WeaveType type;
  private final Option<?> name;

  public LiteralReference(WeaveType type, Option<?> name) {
    this.type = type;
    this.name = name;
  }

  @Override
  public WeaveType ref() {
    return type;
  }

  public Option<?> name() {
    return name;
  }
}
