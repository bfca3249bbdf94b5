/*
 * Stand-in for the DataWeave runtime model: the schema properties of a value (such as its mime
 * type).
 */
package org.mule.weave.v2.model.structure.schema;

import java.util.Map;

import org.mule.weave.v2.model.values.Value;

import scala.Option;

public class Schema {

  private final Map<String, Value<?>> properties;

  public Schema(Map<String, Value<?>> properties) {
    this.properties = Map.copyOf(properties);
  }

  public static String MIME_TYPE_PROPERTY_NAME() {
    return "mimeType";
  }

  /** The property value; the context is not used by the stand-in. */
  public Option<Value<?>> valueOf(String name, Object context) {
    return Option.apply(properties.get(name));
  }
}
