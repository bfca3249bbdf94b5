/*
 * Stand-in for the DataWeave runtime model: a value with an optional schema.
 */
package org.mule.weave.v2.model.values;

import org.mule.weave.v2.model.structure.schema.Schema;

import scala.Option;

public interface Value<T> {

  /** The Java value; the context is not used by the stand-in. */
  T evaluate_2(Object context);

  Option<Schema> schema(Object context);
}
