package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.DWValue;

/**
 * Tells whether an array has an item at an index (<code>array[i]?</code>); false for a null
 * array.
 */
class ItemExistsInArrayExpression extends ArrayItemExpression {

  ItemExistsInArrayExpression(Expression array, Expression index) {
    super(array, index);
  }

  @Override
  DWValue evaluate(Function<String, @Nullable DWValue> bindings) {
    DWValue[] elements = elements(bindings);
    return Converters.toDataWeaveValue(elements != null && position(elements, bindings) >= 0);
  }

  @Override
  public String toString() {
    return super.toString() + "?";
  }
}
