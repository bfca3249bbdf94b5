package com.garletia.connectivity.weave.analyzer.check.annotation.dw.core;

import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.check.annotation.NullAnnotationUsageValidator;

/**
 * Implementation for {@code dw::Core::UntrustedCode} annotation usage validation.
 *
 * TODO: right now its equivalent to the Deprecated annotation but since we
 *   could potentially add parameters for this annotation we might need to take a look
 *   at how they are being used in order to not break.
 */
public class UntrustedCodeAnnotationUsageValidator extends NullAnnotationUsageValidator {

  /**
   * Covers dw::Core::UntrustedCode. It behaves like Deprecated and adds no differences for its
   * usages, since it currently takes no parameters.
   */
  public UntrustedCodeAnnotationUsageValidator() {
    super(new FullQualifiedName("dw::Core", "UntrustedCode"));
  }
}
