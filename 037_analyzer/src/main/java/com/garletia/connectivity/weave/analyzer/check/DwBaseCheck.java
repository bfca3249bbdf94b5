/*
 * Base for the analyzer's checks: each typed visit entry point increments the inherited depth
 * counter and then forwards the old/new element pair to a protected hook that subclasses override.
 * The module, variable and type hooks throw by default, so a check that declares interest in those
 * kinds must override them. The function and annotation hooks do nothing by default. Subclasses
 * turn findings into Revapi differences through createDifference, and use mustSkipComparisonCheck
 * to compare only elements that are public on both sides.
 */
package com.garletia.connectivity.weave.analyzer.check;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.weave.analyzer.DwApiDifference;
import com.garletia.connectivity.weave.analyzer.element.AnnotationDirectiveElement;
import com.garletia.connectivity.weave.analyzer.element.DwBaseElement;
import com.garletia.connectivity.weave.analyzer.element.FunctionDirectiveElement;
import com.garletia.connectivity.weave.analyzer.element.ModuleElement;
import com.garletia.connectivity.weave.analyzer.element.TypeDirectiveElement;
import com.garletia.connectivity.weave.analyzer.element.VariableDirectiveElement;

import java.util.Map;
import java.util.Objects;

import org.jspecify.annotations.Nullable;
import org.revapi.AnalysisContext;
import org.revapi.Difference;

public abstract class DwBaseCheck extends BaseCheck<DwElementType, DwCheck> implements DwCheck {

  protected Difference createDifference(DwApiDifference modelDifference, Map<String, String> attachments) {
    // Throws NullPointerException when no analysis context is set, so initialization must run
    // before any difference is built; the context's locale is passed on to the difference factory.
    AnalysisContext analysisContext = Objects.requireNonNull(getAnalysisContext(), "Initialize method must be called");
    return modelDifference.createDifference(attachments, analysisContext.getLocale());
  }

  /**
   * Final, unlike the other visit overloads, so every module visit goes through the depth
   * increment before the hook.
   */
  @Override
  public final void visit(@Nullable ModuleElement oldElement, @Nullable ModuleElement newElement) {
    depth++;
    doVisitModule(oldElement, newElement);
  }

  protected void doVisitModule(@Nullable ModuleElement oldElement, @Nullable ModuleElement newElement) {
    throw new IllegalStateException("Checks implementation must handle the relevant model elements");
  }

  @Override
  public void visit(@Nullable VariableDirectiveElement oldElement, @Nullable VariableDirectiveElement newElement) {
    depth++;
    doVisitVariableType(oldElement, newElement);
  }

  protected void doVisitVariableType(@Nullable VariableDirectiveElement oldElement, @Nullable VariableDirectiveElement newElement) {
    throw new IllegalStateException("Checks implementation must handle the relevant model elements");
  }

  @Override
  public void visit(@Nullable TypeDirectiveElement oldElement, @Nullable TypeDirectiveElement newElement) {
    depth++;
    doVisitType(oldElement, newElement);
  }

  protected void doVisitType(@Nullable TypeDirectiveElement oldElement, @Nullable TypeDirectiveElement newElement) {
    throw new IllegalStateException("Checks implementation must handle the relevant model elements");
  }

  @Override
  public void visit(@Nullable FunctionDirectiveElement oldElement, @Nullable FunctionDirectiveElement newElement) {
    depth++;
    doVisitFunction(oldElement, newElement);
  }

  protected void doVisitFunction(@Nullable FunctionDirectiveElement oldElement, @Nullable FunctionDirectiveElement newElement) {}

  @Override
  public void visit(@Nullable AnnotationDirectiveElement oldElement, @Nullable AnnotationDirectiveElement newElement) {
    depth++;
    doVisitAnnotation(oldElement, newElement);
  }

  /**
   * Check method to be overridden by subclasses interested in annotations; does nothing by default.
   *
   * @param oldElement element from the old API
   * @param newElement element from the new API
   */
  protected void doVisitAnnotation(@Nullable AnnotationDirectiveElement oldElement, @Nullable AnnotationDirectiveElement newElement) {}

  /**
   * Returns true when either side is missing (an added or removed element) or either side is not
   * public. For example, an element that is public in the old API and private in the new one is
   * skipped. Callers may dereference both arguments only after this returns false.
   */
  protected boolean mustSkipComparisonCheck(@Nullable DwBaseElement oldElement, @Nullable DwBaseElement newElement) {
    return oldElement == null || newElement == null || !oldElement.isPublicVisibility() || !newElement.isPublicVisibility();
  }
}
