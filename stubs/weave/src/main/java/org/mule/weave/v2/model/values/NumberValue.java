/*
 * Stand-in for the DataWeave runtime model: a number value.
 */
package org.mule.weave.v2.model.values;

import org.mule.weave.v2.model.structure.schema.Schema;
import org.mule.weave.v2.model.values.math.Number;

import scala.Option;

/**
 * A number held with its schema; the location argument is not kept.
 */
public interface NumberValue extends Value<Number> {

  class DefaultNumberValue implements NumberValue {

    private final Number value;
    private final Option<Schema> schema;

    public DefaultNumberValue(Number value, Object location, Option<Schema> schema) {
      this.value = value;
      this.schema = schema;
    }

    @Override
    public Number evaluate_2(Object context) {
      return value;
    }

    @Override
    public Option<Schema> schema(Object context) {
      return schema;
    }
  }
}
