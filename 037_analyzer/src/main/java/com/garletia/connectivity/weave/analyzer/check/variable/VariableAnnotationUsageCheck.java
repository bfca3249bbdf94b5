/*
 * Detects changes in the annotations applied to a variable that exists in both versions. Each
 * visited pair goes to a fresh AnnotationAnalyzer, and any non-empty result list is stored with
 * the flagged pair; getDifferences reads it back from the first context slot and returns it as is,
 * so one pair can produce several differences.
 */
package com.garletia.connectivity.weave.analyzer.check.variable;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.check.DwBaseCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.check.annotation.AnnotationAnalyzer;
import com.garletia.connectivity.weave.analyzer.element.VariableDirectiveElement;

import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

/**
 * It checks the variables' annotated usages.
 */
public class VariableAnnotationUsageCheck extends DwBaseCheck {

  @Override
  public EnumSet<DwElementType> getInterest() {
    return EnumSet.of(DwElementType.VARIABLE);
  }

  @Override
  protected void doVisitVariableType(@Nullable VariableDirectiveElement oldElement,
                                     @Nullable VariableDirectiveElement newElement) {
    // Past this guard both elements are passed to the analyzer without further null checks.
    if (mustSkipComparisonCheck(oldElement, newElement)) {
      return;
    }

    AnnotationAnalyzer analyzer = new AnnotationAnalyzer(getAnalysisContext());
    List<Difference> differences = analyzer.compareAnnotations(oldElement, newElement);
    if (!differences.isEmpty()) {
      this.pushActive(oldElement, newElement, differences);
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  protected List<Difference> getDifferences(BaseCheck.ActiveElements<Element> activeElements) {
    return (List<Difference>) activeElements.context()[0];
  }
}
