/*
 * Flags the removal of a publicly visible annotation declaration as an API difference.
 * doVisitAnnotation records the old annotation as active, with no new counterpart, and
 * getDifferences turns an active pair into one ANNOTATION_REMOVED difference whose attachments
 * come from both elements.
 */
package com.garletia.connectivity.weave.analyzer.check.annotation;

import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.DwApiDifference;
import com.garletia.connectivity.weave.analyzer.check.DwBaseCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.element.AnnotationDirectiveElement;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

/**
 * <p>
 * Represents a check that detects if a public annotation has been removed.
 */
public class AnnotationRemoved extends DwBaseCheck {

  /**
   * Elements of interest for this check.
   */
  @Override
  public EnumSet<DwElementType> getInterest() {
    // Limits the check to annotation elements.
    return EnumSet.of(DwElementType.ANNOTATION);
  }

  @Override
  protected void doVisitAnnotation(@Nullable AnnotationDirectiveElement oldAnnotation,
                                   @Nullable AnnotationDirectiveElement newAnnotation) {

    // Only the removal of a public annotation qualifies; additions, changes and removals of
    // non-public annotations record nothing.
    if (oldAnnotation != null && newAnnotation == null && oldAnnotation.isPublicVisibility()) {
      pushActive(oldAnnotation, null);
    }
  }

  @Override
  protected List<Difference> getDifferences(ActiveElements<Element> active) {
    // The result is a singleton list, so each active pair yields exactly one difference.
    return Collections.singletonList(createDifference(DwApiDifference.ANNOTATION_REMOVED,
                                                      AttachmentUtils.attachmentsFor(active.oldElement(),
                                                                                     active.newElement())));
  }
}
