/*
 * Stand-in for the DataWeave type system: a type parameter of a generic type or function.
 */
package org.mule.weave.v2.ts;

import java.util.Optional;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.DWTypeVisitor;

import scala.Option;

public class TypeParameter extends WeaveType implements org.mule.weave.v2.api.tooling.ts.TypeParameter {

  private final String name;
  private final Option<WeaveType> top;

  public TypeParameter(String name, Option<WeaveType> top) {
    this.name = name;
    this.top = top;
  }

  public String name() {
    return name;
  }

  public Option<WeaveType> top() {
    return top;
  }

  @Override
  public String getName() {
    return name;
  }

  @Override
  public Optional<DWType> getTop() {
    return Optional.ofNullable(top.getOrElse(() -> null));
  }

  @Override
  public void accept(DWTypeVisitor visitor) {
    visitor.visitTypeParameter(this);
  }

  @Override
  protected WeaveType copy() {
    return new TypeParameter(name, top);
  }

  @Override
  protected String typeText() {
    return name;
  }
}
