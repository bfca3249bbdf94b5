/*
 * Stand-in for the DataWeave type system: an array metadata value.
 */
package org.mule.weave.v2.ts;

import java.util.List;

import org.mule.weave.v2.parser.location.WeaveLocation;

import scala.collection.JavaConverters;
import scala.collection.Seq;

public class ArrayMetadataValue extends MetadataValue implements org.mule.weave.v2.api.tooling.ts.ArrayMetadataValue {

  private final List<MetadataValue> elements;

  public ArrayMetadataValue(Seq<MetadataValue> elements, WeaveLocation location) {
    super(location);
    this.elements = List.copyOf(JavaConverters.seqAsJavaList(elements));
  }

  @Override
  public MetadataValue[] getElements() {
    return elements.toArray(MetadataValue[]::new);
  }
}
