/*
 * Stand-in for the DataWeave engine's metadata converter: the callback that turns one metadata entry of a
 * DataWeave type into an annotation of the converted type.
 */
package org.mule.weave.v2.metadata.api;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.weave.v2.ts.Metadata;

@FunctionalInterface
public interface WeaveTypeMetadataConvert {

  /**
   * Null when the entry gives no annotation.
   */
  TypeAnnotation convert(Metadata metadata);
}
