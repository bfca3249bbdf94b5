package com.garletia.connectivity.weave.analyzer.check.annotation.dw.core;

import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.check.annotation.NullAnnotationUsageValidator;

/**
 * Implementation for {@code dw::Core::Deprecated} annotation usage validation.
 *
 * This is an implementation that does nothing, for now it will be considered safe
 * to add and remove this annotation to any element in order to not generate breakings.
 */
public class DeprecatedAnnotationUsageValidator extends NullAnnotationUsageValidator {

  /**
   * Covers dw::Core::Deprecated. Adding or removing it produces no difference, so deprecating an
   * element never counts as breaking.
   */
  public DeprecatedAnnotationUsageValidator() {
    super(new FullQualifiedName("dw::Core", "Deprecated"));
  }
}
