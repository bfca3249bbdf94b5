/*
 * A validator whose three hooks leave the differences list untouched, so adding, removing or
 * changing the annotation yields no difference; the base class null checks still run before these
 * hooks.
 */
package com.garletia.connectivity.weave.analyzer.check.annotation;

import com.garletia.connectivity.weave.analyzer.FullQualifiedName;
import com.garletia.connectivity.weave.analyzer.element.DwBaseElement;

import java.util.List;

import org.revapi.Difference;

/**
 * Base implementation that does nothing.
 */
public class NullAnnotationUsageValidator extends BaseAnnotationUsageValidator {

  /**
   * Protected, so only subclasses and same-package code can create one, each passing its
   * annotation's qualified name.
   */
  protected NullAnnotationUsageValidator(FullQualifiedName fullQualifiedName) {
    super(fullQualifiedName);
  }

  @Override
  protected void doValidateAdded(DwBaseElement newElement, List<Difference> differences) {
    // Adds no differences.
  }

  @Override
  protected void doValidateRemoved(DwBaseElement oldElement, List<Difference> differences) {
    // Adds no differences.
  }

  @Override
  protected void doValidateChanged(DwBaseElement oldElement, DwBaseElement newElement, List<Difference> differences) {
    // Adds no differences.
  }
}
