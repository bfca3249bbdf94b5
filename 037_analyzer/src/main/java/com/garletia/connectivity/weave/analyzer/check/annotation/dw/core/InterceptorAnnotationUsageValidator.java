package com.garletia.connectivity.weave.analyzer.check.annotation.dw.core;

import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.check.annotation.NullAnnotationUsageValidator;

/**
 * Implementation for {@code dw::Core::Interceptor} annotation usage validation.
 *
 * For now we will do nothing with this annotation usages since is experimental.
 *
 * TODO: we need to understand what it means to add the annotation to an existing
 *   import and remove them from existing imports.
 */
public class InterceptorAnnotationUsageValidator extends NullAnnotationUsageValidator {

  /**
   * Covers dw::Core::Interceptor. Adding it to existing imports or removing it from them is not
   * reported.
   */
  public InterceptorAnnotationUsageValidator() {
    super(new FullQualifiedName("dw::Core", "Interceptor"));
  }
}
