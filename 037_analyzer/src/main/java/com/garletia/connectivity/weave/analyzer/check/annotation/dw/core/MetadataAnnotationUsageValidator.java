package com.garletia.connectivity.weave.analyzer.check.annotation.dw.core;

import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.check.annotation.NullAnnotationUsageValidator;

/**
 * Implementation for {@code dw::Core::Metadata} annotation usage validation.
 *
 * TODO: the metadata annotation might need to be check for imports, we might
 *   be breaking if you the annotation is added into an element that already uses one.
 */
public class MetadataAnnotationUsageValidator extends NullAnnotationUsageValidator {

  /**
   * Covers dw::Core::Metadata. Adding it to an element that already uses one is not reported.
   */
  public MetadataAnnotationUsageValidator() {
    super(new FullQualifiedName("dw::Core", "Metadata"));
  }
}
