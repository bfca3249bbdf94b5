/*
 * Flags functions, variables, types and annotations that were public in the old version but are no
 * longer public in the new one. The four visitor hooks all delegate to one helper, so each element
 * kind follows the same rule, and getDifferences wraps every flagged pair in a single
 * VISIBILITY_REDUCED difference with attachments from the old and new elements.
 */
package com.garletia.connectivity.weave.analyzer.check.visibility;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.DwApiDifference;
import com.garletia.connectivity.weave.analyzer.check.DwBaseCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.element.AnnotationDirectiveElement;
import com.garletia.connectivity.weave.analyzer.element.DwBaseElement;
import com.garletia.connectivity.weave.analyzer.element.FunctionDirectiveElement;
import com.garletia.connectivity.weave.analyzer.element.TypeDirectiveElement;
import com.garletia.connectivity.weave.analyzer.element.VariableDirectiveElement;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

/**
 * Compares changes in elements' visibility.
 */
public class VisibilityReduced extends DwBaseCheck {

  @Override
  public EnumSet<DwElementType> getInterest() {
    // The four kinds here match the four visitor hooks overridden below.
    return EnumSet.of(DwElementType.FUNCTION, DwElementType.VARIABLE, DwElementType.TYPE, DwElementType.ANNOTATION);
  }

  @Override
  protected void doVisitFunction(@Nullable FunctionDirectiveElement oldElement,
                                 @Nullable FunctionDirectiveElement newElement) {
    this.checkVisibilityReduced(oldElement, newElement);
  }

  @Override
  protected void doVisitVariableType(@Nullable VariableDirectiveElement oldElement,
                                     @Nullable VariableDirectiveElement newElement) {
    this.checkVisibilityReduced(oldElement, newElement);

  }

  @Override
  protected void doVisitType(@Nullable TypeDirectiveElement oldElement,
                             @Nullable TypeDirectiveElement newElement) {
    this.checkVisibilityReduced(oldElement, newElement);
  }

  @Override
  protected void doVisitAnnotation(@Nullable AnnotationDirectiveElement oldElement,
                                   @Nullable AnnotationDirectiveElement newElement) {
    this.checkVisibilityReduced(oldElement, newElement);
  }

  /**
   * Takes the shared base type so one rule covers all four kinds; pairs missing either side are
   * skipped, leaving removals and additions to checks such as TypeRemoved, VarRemoved and
   * VarAdded.
   */
  private void checkVisibilityReduced(@Nullable DwBaseElement oldElement,
                                        @Nullable DwBaseElement newElement) {
    // Example: a function public in the old version and non-public in the new one is flagged;
    // public on both sides, non-public on both, or non-public turning public are not, the last
    // being what VisibilityIncreased reports.
    if (oldElement != null && newElement != null &&
        oldElement.isPublicVisibility() && !newElement.isPublicVisibility()) {
      this.pushActive(oldElement, newElement);
    }
  }

  @Override
  protected List<Difference> getDifferences(BaseCheck.ActiveElements<Element> activeElements) {
    return Collections
        .singletonList(createDifference(DwApiDifference.VISIBILITY_REDUCED,
                                        AttachmentUtils.attachmentsFor(activeElements.oldElement(),
                                                                       activeElements.newElement())));
  }
}
