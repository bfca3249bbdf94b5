package com.garletia.connectivity.weave.analyzer.check.annotation.dw.core;

import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.check.annotation.NullAnnotationUsageValidator;

/**
 * Implementation for {@code dw::Core::StreamCapable} annotation usage validation.
 *
 * This will be a no-op for now all the checks for StreamCapable elements must be part of the {@code StreamCapable}
 * check rather than the annotation usage check, and this is for two reasons:
 * <ul>
 * <li>An annotation can not be added as an arrow parameter, the only way to check if an arrow parameter is stream
 * capable is by analyzing its usage, and this itself can break as well on the function body and not only in terms
 * of modifying the usages, for that reason it is better to not check the usages and instead leave that to the
 * logic of the check itself.</li>
 * <li>Usually annotation usage checks will check that annotations are not removed in order to not break public elements
 * in terms of functionality, but in this case, since currently if an element is marked as {@code @StreamCapable} but it
 * is not the {@code Interceptor} <i>(that on the Gateway will halt the gateway application from starting)</i> will just
 * fail silently and if an element is not marked as {@code @StreamCapable} but it can be streamed this can also fail
 * silently but just cause you won't get the benefits of using streaming on your interceptors.</li>
 * <li>A third reason is that stream capability is now being added or removed dynamically via {@code unsafe} annotation
 * so we would be adding a false positive.</li>
 * </ul>
 *
 * By moving the validation to the newly added {@code dw::Core::StreamCapable} I think we will be able to be more
 * precise when using the different classifications of difference since we might not want dynamically added
 * {@code @StreamCapable} annotation with {@code unsafe} usages to break builds.
 *
 */
public class StreamCapableAnnotationUsageValidator extends NullAnnotationUsageValidator {

  /**
   * Covers dw::Core::StreamCapable and reports nothing for usage changes. Stream capability
   * depends on function bodies and on arrow parameters, which cannot carry annotations. It can
   * also be added dynamically through unsafe annotations. That validation therefore belongs to the
   * StreamCapable check.
   */
  public StreamCapableAnnotationUsageValidator() {
    super(new FullQualifiedName("dw::Core", "StreamCapable"));
  }
}
