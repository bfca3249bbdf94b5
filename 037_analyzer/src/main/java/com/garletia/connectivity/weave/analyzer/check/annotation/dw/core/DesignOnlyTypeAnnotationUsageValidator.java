package com.garletia.connectivity.weave.analyzer.check.annotation.dw.core;

import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.check.annotation.NullAnnotationUsageValidator;

/**
 * Implementation for {@code dw::Core::DesignOnlyType} annotation usage validation.
 *
 * This is an implementation that does nothing, for now it will be considered safe
 * to add and remove this annotation to any element in order to not generate breakings.
 */
public class DesignOnlyTypeAnnotationUsageValidator extends NullAnnotationUsageValidator {

  /**
   * Covers dw::Core::DesignOnlyType. All validation is inherited as no-ops, so it can be added or
   * removed freely.
   */
  public DesignOnlyTypeAnnotationUsageValidator() {
    super(new FullQualifiedName("dw::Core", "DesignOnlyType"));
  }
}
