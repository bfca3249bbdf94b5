package com.garletia.connectivity.weave.analyzer.check.annotation;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.check.DwBaseCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.element.AnnotationDirectiveElement;

import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

/**
 * Validates usages of annotations themselves (annotation usages placed on an annotation directive).
 * This validator compares old and new annotation usages and delegates pure comparison to {@link AnnotationAnalyzer}.
 */
public class AnnotatedAnnotationValidator extends DwBaseCheck {

    /**
     * Only annotation directives are of interest to this check.
     */
    public EnumSet<DwElementType> getInterest() {
        return EnumSet.of(DwElementType.ANNOTATION);
    }

    @Override
    protected void doVisitAnnotation(@Nullable AnnotationDirectiveElement oldElement,
                                     @Nullable AnnotationDirectiveElement newElement) {
        if (mustSkipComparisonCheck(oldElement, newElement)) {
            return;
        }

        AnnotationAnalyzer analyzer = new AnnotationAnalyzer(getAnalysisContext());
        var differences = analyzer.compareAnnotations(oldElement, newElement);

        // Only push the active element if there are differences to report
        if (!differences.isEmpty()) {
            // The list is the only context entry. getDifferences reads it back from index 0, so
            // both places must keep that position.
            pushActive(oldElement, newElement, new Object[]{differences});
        }
    }

    protected List<Difference> getDifferences(BaseCheck.ActiveElements<Element> activeElements) {
        // Unchecked cast. It holds because doVisitAnnotation is the only push here and always
        // stores a non-empty List of Difference.
        return (List<Difference>) activeElements.context()[0];
    }

}
