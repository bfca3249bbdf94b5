package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.DWValue;

/**
 * A variable: its value is what the bindings give for its name.
 */
class VariableExpression extends Expression {

  private final String name;

  VariableExpression(String name) {
    this.name = name;
  }

  @Override
  @Nullable DWValue evaluate(Function<String, @Nullable DWValue> bindings) {
    return bindings.apply(name);
  }

  @Override
  public String toString() {
    return name;
  }
}
