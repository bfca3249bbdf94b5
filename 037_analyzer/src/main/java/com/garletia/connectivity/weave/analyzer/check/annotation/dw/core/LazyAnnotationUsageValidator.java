package com.garletia.connectivity.weave.analyzer.check.annotation.dw.core;

import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.check.annotation.NullAnnotationUsageValidator;

/**
 * Implementation for {@code dw::Core::Lazy} annotation usage validation.
 *
 * TODO: we need a case study for lazy and it's interactions with streaming because
 *   when we implemented the {@code StreamCapable} check we needed a lazy function/variable
 *   to be streamable in most of the cases.
 */
public class LazyAnnotationUsageValidator extends NullAnnotationUsageValidator {

  /**
   * Covers dw::Core::Lazy. No differences are reported for its usages, even though laziness
   * interacts with stream capability.
   */
  public LazyAnnotationUsageValidator() {
    super(new FullQualifiedName("dw::Core", "Lazy"));
  }
}
