/*
 * Stand-in for the DataWeave runtime: a simple (non-structured) value seen through the API.
 */
package org.mule.weave.v2.runtime;

import org.mule.weave.v2.model.values.Value;
import org.mule.weave.v2.runtime.api.SimpleDWValue;

public class SimpleDataWeaveValue implements SimpleDWValue {

  private final Value<?> value;
  private final Object context;

  /**
   * @param value the runtime value
   * @param context the evaluation context (not used by the stand-in)
   * @param location the value's location (not used by the stand-in)
   */
  public SimpleDataWeaveValue(Value<?> value, Object context, Object location) {
    this.value = value;
    this.context = context;
  }

  @Override
  public Object getValue() {
    return value.evaluate_2(context);
  }

  @Override
  public String toString() {
    return String.valueOf(getValue());
  }
}
