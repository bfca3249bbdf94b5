package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.DWValue;

/**
 * Gets an item of an array (<code>array[i]</code>); an index outside the array gives null.
 */
class ArrayGetItemExpression extends ArrayItemExpression {

  ArrayGetItemExpression(Expression array, Expression index) {
    super(array, index);
  }

  @Override
  @Nullable DWValue evaluate(Function<String, @Nullable DWValue> bindings) {
    DWValue[] elements = elements(bindings);
    if (elements == null) {
      return null;
    }
    int position = position(elements, bindings);
    return position < 0 ? null : elements[position];
  }
}
