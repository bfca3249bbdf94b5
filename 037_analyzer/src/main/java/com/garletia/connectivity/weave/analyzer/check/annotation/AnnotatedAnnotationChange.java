/*
 * For annotation directives that are public in both API versions, runs the registered annotation
 * usage validators through AnnotationAnalyzer. When any differences come back, it stores them with
 * the pair, and getDifferences returns that stored list as the check's output.
 */
package com.garletia.connectivity.weave.analyzer.check.annotation;

import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.check.DwBaseCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.element.AnnotationDirectiveElement;

import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

public class AnnotatedAnnotationChange extends DwBaseCheck {

  public EnumSet<DwElementType> getInterest() {
    return EnumSet.of(DwElementType.ANNOTATION);
  }

  @Override
  protected void doVisitAnnotation(@Nullable AnnotationDirectiveElement oldElement, @Nullable AnnotationDirectiveElement newElement) {
    if (mustSkipComparisonCheck(oldElement, newElement)) {
      return;
    }

    // A new analyzer is built on every visit, and its constructor rejects a null analysis context.
    final AnnotationAnalyzer analyzer = new AnnotationAnalyzer(getAnalysisContext());
    final List<Difference> differences = analyzer.compareAnnotations(oldElement, newElement);

    if (!differences.isEmpty()) {
      pushActive(oldElement, newElement, differences);
    }
  }

  /**
   * Reads back the list that was given as the extra argument to pushActive, which sits in the
   * first context slot.
   */
  @SuppressWarnings("unchecked")
  protected List<Difference> getDifferences(ActiveElements<Element> activeElements) {
    return (List<Difference>) activeElements.context()[0];
  }

}
