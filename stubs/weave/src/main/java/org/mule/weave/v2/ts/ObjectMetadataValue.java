/*
 * Stand-in for the DataWeave type system: an object metadata value.
 */
package org.mule.weave.v2.ts;

import java.util.List;

import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class ObjectMetadataValue extends MetadataValue implements org.mule.weave.v2.api.tooling.ts.ObjectMetadataValue {

  private final List<KeyValuePairMetadataValue> properties;

  public ObjectMetadataValue(Seq<KeyValuePairMetadataValue> properties, WeaveLocation location) {
    super(location);
    this.properties = List.copyOf(JavaConverters.seqAsJavaList(properties));
  }

  @Override
  public KeyValuePairMetadataValue[] getProperties() {
    return properties.toArray(KeyValuePairMetadataValue[]::new);
  }
}
