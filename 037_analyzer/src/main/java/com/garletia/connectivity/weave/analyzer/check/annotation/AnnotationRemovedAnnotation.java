/*
 * Reports annotations that an annotation directive carried in the old API version but no longer
 * carries in the new one. For each old and new element, it reads the annotation nodes under the
 * element's AST model and collects their name identifiers into sets. Each name found only in the
 * old set becomes one difference. The differences are stored as the element pair's context through
 * pushActive, and getDifferences later reads them back.
 */
package com.garletia.connectivity.weave.analyzer.check.annotation;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.AstUtils;
import com.garletia.connectivity.weave.analyzer.DwApiDifference;
import com.garletia.connectivity.weave.analyzer.check.DwBaseCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.element.AnnotationDirectiveElement;

import java.util.EnumSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ast.DWAstNode;
import org.mule.weave.v2.api.tooling.ast.DWAstNodeKind;
import org.revapi.Difference;

/**
 * See {@link DwApiDifference#ANNOTATION_REMOVED_ANNOTATION}.
 */
public class AnnotationRemovedAnnotation extends DwBaseCheck {

  @Override
  public EnumSet<DwElementType> getInterest() {
    return EnumSet.of(DwElementType.ANNOTATION);
  }

  @Override
  protected void doVisitAnnotation(@Nullable AnnotationDirectiveElement oldElement,
                                   @Nullable AnnotationDirectiveElement newElement) {

    // Past this guard, both elements are dereferenced without null checks.
    if (mustSkipComparisonCheck(oldElement, newElement)) {
      return;
    }

    // Names go into sets, so a name repeated on one element counts once, and annotations with no
    // name value are dropped.
    Set<String> oldNames = this.collectAnnotationNames(
        AstUtils.getChildren((DWAstNode) oldElement.getModel(), DWAstNodeKind.ANNOTATION_NODE()));
    Set<String> newNames = this.collectAnnotationNames(
        AstUtils.getChildren((DWAstNode) newElement.getModel(), DWAstNodeKind.ANNOTATION_NODE()));

    // Example: old {A, B} and new {B, C} give one difference, for A, placed at the old element's
    // path. An added name such as C is not reported here.
    List<Difference> differences = oldNames.stream()
        .filter(it -> !newNames.contains(it))
        .map(it -> this.createAnnotationDifference(oldElement.getPath(), it))
        .toList();

    if (!differences.isEmpty()) {
      // The list is pushed only when something was removed. It is wrapped as the single context
      // entry that getDifferences reads at index 0.
      pushActive(oldElement, newElement, new Object[] {differences});
    }
  }

  private Optional<String> getAnnotationNameOpt(DWAstNode it) {
    return AstUtils.getChild(it, DWAstNodeKind.NAME_IDENTIFIER()).getValue();
  }

  private Set<String> collectAnnotationNames(List<DWAstNode> elements) {
    return elements.stream()
        .map(this::getAnnotationNameOpt)
        .filter(Optional::isPresent)
        .map(Optional::get)
        .collect(Collectors.toSet());
  }

  private Difference createAnnotationDifference(String path, String name) {
    return createDifference(DwApiDifference.ANNOTATION_REMOVED_ANNOTATION,
        AttachmentUtils.keyValues("path", path, "oldValue", name));
  }

  @Override
  protected List<Difference> getDifferences(BaseCheck.ActiveElements<Element> activeElements) {
    return (List<Difference>) activeElements.context()[0];
  }
}
