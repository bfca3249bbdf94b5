/*
 * Evaluates its operand, requires an array value and returns its element count as a DataWeave
 * number.
 */
package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.ArrayDWValue;
import org.mule.weave.v2.runtime.api.DWValue;

/**
 * The number of items of an array (<code>sizeOf(array)</code>).
 */
class SizeOfArrayExpression extends Expression {

  private final Expression array;

  SizeOfArrayExpression(Expression array) {
    this.array = array;
  }

  @Override
  DWValue evaluate(Function<String, @Nullable DWValue> bindings) {
    DWValue value = array.evaluate(bindings);
    // A null operand fails this instanceof check too, so sizeOf of null throws here, while field
    // selection and indexing give null.
    if (!(value instanceof ArrayDWValue arrayValue)) {
      throw new IllegalArgumentException("sizeOf expects an array, but got " + describe(value) + " in " + this);
    }
    // The int length is turned into a DataWeave value by Converters.
    return Converters.toDataWeaveValue(arrayValue.getElements().length);
  }

  @Override
  public String toString() {
    return "sizeOf(" + array + ")";
  }
}
