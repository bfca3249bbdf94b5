/*
 * Reports an ANNOTATION_ADDED difference for each annotation directive that exists only in the new
 * API and is public there; this check ignores removed or changed annotations.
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
 * Annotation added
 * Case: public annotation added
 */
public class AnnotationAdded extends DwBaseCheck {

  public EnumSet<DwElementType> getInterest() {
    return EnumSet.of(DwElementType.ANNOTATION);
  }

  @Override
  protected void doVisitAnnotation(@Nullable AnnotationDirectiveElement oldElement, @Nullable AnnotationDirectiveElement newElement) {
    if (oldElement == null && newElement != null && newElement.isPublicVisibility()) {
      // There is no old element, so the pair is stored with a null old side and no extra context.
      pushActive(null, newElement);
    }
  }

  /**
   * Builds exactly one difference per stored pair, with attachments derived from the null old
   * element and the new element.
   */
  protected List<Difference> getDifferences(ActiveElements<Element> activeElements) {
    return Collections.singletonList(createDifference(DwApiDifference.ANNOTATION_ADDED,
        AttachmentUtils.attachmentsFor(activeElements.oldElement(), activeElements.newElement())));
  }

}
