/*
 * Compares the inferred type of a variable in both versions and reports whatever TypeAnalyzer
 * finds. For each pair the visitor reads each declaration's type, delegates the comparison, and
 * flags the pair together with the resulting list; getDifferences returns that list unchanged, so
 * one variable can yield several differences.
 */
package com.garletia.connectivity.weave.analyzer.check.variable;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.AstUtils;
import com.garletia.connectivity.weave.analyzer.check.DwBaseCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.check.type.TypeAnalyzer;
import com.garletia.connectivity.weave.analyzer.element.VariableDirectiveElement;

import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ast.DWAstNode;
import org.mule.weave.v2.api.tooling.ast.DWAstNodeKind;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.revapi.Difference;

public class VarTypeChanged extends DwBaseCheck {

  @Override
  public EnumSet<DwElementType> getInterest() {
    return EnumSet.of(DwElementType.VARIABLE);
  }

  @Override
  protected void doVisitVariableType(@Nullable VariableDirectiveElement oldElement,
                                     @Nullable VariableDirectiveElement newElement) {
    // Past this guard both elements are dereferenced without further null checks.
    if (mustSkipComparisonCheck(oldElement, newElement)) {
      return;
    }

    DWType oldType = this.getVariableType(oldElement);
    DWType newType = this.getVariableType(newElement);

    TypeAnalyzer typeAnalyzer = new TypeAnalyzer(this.getAnalysisContext());
    // The old element's path is handed to the analyzer with both types; an empty list leaves the
    // pair unflagged.
    List<Difference> differences = typeAnalyzer.compareTypes(oldElement.getPath(), oldType, newType);
    if (!differences.isEmpty()) {
      this.pushActive(oldElement, newElement, differences);
    }
  }

  /**
   * Takes the type inferred on the name identifier child of the declaration's AST model, assuming
   * the model is a DWAstNode and that a type is present.
   */
  private DWType getVariableType(VariableDirectiveElement directiveNode) {
    return (DWType) AstUtils.getChild((DWAstNode) directiveNode.getModel(), DWAstNodeKind.NAME_IDENTIFIER())
        .getTypeOf()
        .get();
  }

  @Override
  @SuppressWarnings("unchecked")
  protected List<Difference> getDifferences(BaseCheck.ActiveElements<Element> activeElements) {
    // Slot 0 holds the list pushed in doVisitVariableType.
    return (List<Difference>) activeElements.context()[0];
  }
}
