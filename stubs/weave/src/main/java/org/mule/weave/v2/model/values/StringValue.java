/*
 * Stand-in for the DataWeave runtime model: a string value.
 */
package org.mule.weave.v2.model.values;

import org.mule.weave.v2.model.structure.schema.Schema;

import scala.Option;

/**
 * A string without schema: this stub's schema is always empty.
 */
public class StringValue implements Value<String> {

  private final String value;

  public StringValue(String value) {
    this.value = value;
  }

  @Override
  public String evaluate_2(Object context) {
    return value;
  }

  @Override
  public Option<Schema> schema(Object context) {
    return Option.empty();
  }
}
