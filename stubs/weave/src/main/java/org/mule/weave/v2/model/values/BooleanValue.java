/*
 * Stand-in for the DataWeave runtime model: a boolean value.
 */
package org.mule.weave.v2.model.values;

import org.mule.weave.v2.model.structure.schema.Schema;

import scala.Option;

/**
 * A boolean held with its schema; the location argument is not kept.
 */
public interface BooleanValue extends Value<Boolean> {

  class DefaultBooleanValue implements BooleanValue {

    private final boolean value;
    private final Option<Schema> schema;

    public DefaultBooleanValue(boolean value, Object location, Option<Schema> schema) {
      this.value = value;
      this.schema = schema;
    }

    @Override
    public Boolean evaluate_2(Object context) {
      return value;
    }

    @Override
    public Option<Schema> schema(Object context) {
      return schema;
    }
  }
}
