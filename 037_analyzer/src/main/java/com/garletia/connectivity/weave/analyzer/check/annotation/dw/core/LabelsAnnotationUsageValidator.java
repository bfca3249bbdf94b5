package com.garletia.connectivity.weave.analyzer.check.annotation.dw.core;

import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.check.annotation.NullAnnotationUsageValidator;

/**
 * Implementation for {@code dw::Core::Labels} annotation usage validation.
 *
 * Labels annotation is just for validation, it does not alter the runtime behavior and
 * it does not have a case where we need to prevent the addition or removal of this annotation
 * to existing elements.
 *
 * For this reason this is an implementation that does nothing, for now it will be considered
 * safe to add and remove this annotation to any element in order to not generate breaking changes.
 */
public class LabelsAnnotationUsageValidator extends NullAnnotationUsageValidator {

  /**
   * Covers dw::Core::Labels. It affects validation only, not runtime behavior, so its usages are
   * never reported as added, removed or changed.
   */
  public LabelsAnnotationUsageValidator() {
    super(new FullQualifiedName("dw::Core", "Labels"));
  }
}
