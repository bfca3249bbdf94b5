package com.garletia.connectivity.weave.analyzer.check.annotation;

import com.garletia.connectivity.weave.analyzer.element.DwBaseElement;

import java.util.List;

import org.revapi.Difference;

/**
 * SPI hook allowing any caller to register domain-specific validation for a given annotation's usage,
 * including arguments/parameters. Implementations must declare their target annotation name via
 * {@link #getAnnotationFqn()} and will be discovered dynamically via {@link java.util.ServiceLoader}.
 *
 * <p>Implementations are registered under
 * {@code META-INF/services/com.garletia.connectivity.weave.analyzer.check.annotation.AnnotatedUsageValidator}.
 *
 * <p>Implementations must have a public no-arg constructor.
 */
public interface AnnotatedUsageValidator {

  /**
   * @return the fully qualified name of the annotation this validator handles.
   */
  String getAnnotationFqn();

  /**
   * Called when the target annotation is added in a changed element.
   *
   * @param newElement    the element that newly carries the annotation
   * @param differences   mutable list to append differences to
   */
  void validateAdded(DwBaseElement newElement, List<Difference> differences);

  /**
   * Called when the target annotation is removed from an element.
   *
   * @param oldElement  the element that no longer carries the annotation
   * @param differences mutable list to append differences to
   */
  void validateRemoved(DwBaseElement oldElement, List<Difference> differences);

  /**
   * Called when the annotation is present on both the old and the new element.
   *
   * @param oldElement  the element from the previous API version
   * @param newElement  the element from the current API version
   * @param differences mutable list to append differences to
   */
  void validateChanged(DwBaseElement oldElement, DwBaseElement newElement, List<Difference> differences);
}
