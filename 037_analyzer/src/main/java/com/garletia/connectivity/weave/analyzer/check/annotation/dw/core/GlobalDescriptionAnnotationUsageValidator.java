package com.garletia.connectivity.weave.analyzer.check.annotation.dw.core;

import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.check.annotation.NullAnnotationUsageValidator;

/**
 * Implementation for {@code dw::Core::GlobalDescription} annotation usage validation.
 *
 * This is an implementation that does nothing.
 */
public class GlobalDescriptionAnnotationUsageValidator extends NullAnnotationUsageValidator {

  /**
   * Covers dw::Core::GlobalDescription. Adding, removing or changing a usage never adds a
   * difference.
   */
  public GlobalDescriptionAnnotationUsageValidator() {
    super(new FullQualifiedName("dw::Core", "GlobalDescription"));
  }
}
