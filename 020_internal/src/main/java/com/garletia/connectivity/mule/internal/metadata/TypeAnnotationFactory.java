package com.garletia.connectivity.mule.internal.metadata;

import org.mule.metadata.api.annotation.TypeAnnotation;
import org.mule.weave.v2.ts.MetadataValue;

/**
 * A factory that creates an annotation for a type to be published.
 */
public interface TypeAnnotationFactory {

  /**
   * Name of the metadata that create turns into an annotation.
   */
  String getKey();
  TypeAnnotation create(MetadataValue metadataValue);

}
