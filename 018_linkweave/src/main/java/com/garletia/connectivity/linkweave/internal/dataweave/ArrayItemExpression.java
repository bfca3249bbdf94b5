package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.ArrayDWValue;
import org.mule.weave.v2.runtime.api.DWValue;

/**
 * Base of the expressions that index an array (<code>array[i]</code>): the array must be an array
 * value and the index a number. A negative index counts from the end, as in DataWeave.
 */
abstract class ArrayItemExpression extends Expression {

  private final Expression array;
  private final Expression index;

  ArrayItemExpression(Expression array, Expression index) {
    this.array = array;
    this.index = index;
  }

  /** The position in the array, or -1 when the index falls outside it; null for a null array. */
  @Nullable DWValue[] elements(Function<String, @Nullable DWValue> bindings) {
    DWValue value = array.evaluate(bindings);
    if (value == null) {
      return null;
    }
    if (!(value instanceof ArrayDWValue arrayValue)) {
      throw new IllegalArgumentException("Cannot index " + describe(value) + " in " + this);
    }
    return arrayValue.getElements();
  }

  int position(DWValue[] elements, Function<String, @Nullable DWValue> bindings) {
    DWValue indexValue = index.evaluate(bindings);
    if (!(Converters.toJava(indexValue) instanceof Number number)) {
      throw new IllegalArgumentException("Array index must be a number, but it's " + describe(indexValue) + " in " + this);
    }
    int i = number.intValue();
    int position = i < 0 ? elements.length + i : i;
    return position >= 0 && position < elements.length ? position : -1;
  }

  @Override
  public String toString() {
    return array + "[" + index + "]";
  }
}
