/*
 * Stand-in for the DataWeave engine's metadata converter settings: five switches of the engine's converter,
 * kept as given, and the callback that turns type metadata into annotations, which the stand-in converter uses.
 */
package org.mule.weave.v2.metadata.api;

import java.util.List;

import scala.Option;

public record MetadataModelConverterConfig(List<Boolean> switches, Option<WeaveTypeMetadataConvert> metadataConvert) {

  public static MetadataModelConverterConfig apply(boolean first, boolean second, boolean third, boolean fourth,
                                                   boolean fifth, Option<WeaveTypeMetadataConvert> metadataConvert) {
    return new MetadataModelConverterConfig(List.of(first, second, third, fourth, fifth), metadataConvert);
  }
}
