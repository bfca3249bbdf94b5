package com.garletia.connectivity.linkweave.internal.dataweave;

import java.util.function.Function;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.runtime.api.DWNameValue;
import org.mule.weave.v2.runtime.api.DWValue;
import org.mule.weave.v2.runtime.api.ObjectDWValue;

/**
 * Selects a field of an object (<code>object.field</code>). As in DataWeave, selecting on null or
 * selecting a missing field gives null; the first entry with the name wins.
 */
class FieldSelectionExpression extends Expression {

  private final Expression object;
  private final String field;

  FieldSelectionExpression(Expression object, String field) {
    this.object = object;
    this.field = field;
  }

  @Override
  @Nullable DWValue evaluate(Function<String, @Nullable DWValue> bindings) {
    DWValue value = object.evaluate(bindings);
    if (value == null) {
      return null;
    }
    if (!(value instanceof ObjectDWValue objectValue)) {
      throw new IllegalArgumentException("Cannot select field '" + field + "' of " + describe(value) + " in " + this);
    }
    for (DWNameValue entry : objectValue.getEntries()) {
      if (field.equals(entry.getName().getName())) {
        return entry.getValue();
      }
    }
    return null;
  }

  @Override
  public String toString() {
    return object + "." + field;
  }
}
