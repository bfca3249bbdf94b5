package com.garletia.connectivity.weave.analyzer.check.annotation.dw.core;

import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.check.annotation.NullAnnotationUsageValidator;

/**
 * Implementation for {@code dw::Core::TailRec} annotation usage validation.
 *
 * TODO: this all depends on how we improve the {@code TailRec} check, if we can perform all the
 *   validation logic inside the said check, then it will be easier to handle all capabilities of the analyzer
 *   like {@code added} or {@code removed} differences, but I have a feeling that this highly depends on the body.
 *   My current assumption is that this will be a {@code no-op} for now, and instead delegate everything to the
 *   {@code TailRecCheck}.
 */
public class TailRecAnnotationUsageValidator extends NullAnnotationUsageValidator {

  /**
   * Covers dw::Core::TailRec. Usage changes add no differences here. Added and removed tail
   * recursion is left to the TailRec check, because validity depends on the function body.
   */
  public TailRecAnnotationUsageValidator() {
    super(new FullQualifiedName("dw::Core", "TailRec"));
  }
}
