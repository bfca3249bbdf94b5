/*
 * Check that reacts only to type directive elements. For each old and new pair it takes the type
 * node under each directive and its computed DWType, compares the two with a fresh TypeAnalyzer
 * built from the check's analysis context, and records any differences as the active elements'
 * context. getDifferences later reads that list back.
 */
package com.garletia.connectivity.weave.analyzer.check.type;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.AstUtils;
import com.garletia.connectivity.weave.analyzer.check.DwBaseCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.element.TypeDirectiveElement;

import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ast.DWAstNode;
import org.mule.weave.v2.api.tooling.ast.DWAstNodeKind;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.revapi.Difference;

public class TypeChanged extends DwBaseCheck {

  @Override
  public EnumSet<DwElementType> getInterest() {
    return EnumSet.of(DwElementType.TYPE);
  }

  @Override
  protected void doVisitType(@Nullable TypeDirectiveElement oldElement, @Nullable TypeDirectiveElement newElement) {
    if (mustSkipComparisonCheck(oldElement, newElement)) {
      return;
    }

    TypeAnalyzer typeAnalyzer = new TypeAnalyzer(this.getAnalysisContext());
    // The old element's path roots every difference path. getTypeOf().get() throws when a type
    // node has no computed type.
    List<Difference> differences = typeAnalyzer.compareTypes(
            oldElement.getPath(),
           (DWType) getTypeNode((DWAstNode) oldElement.getModel()).getTypeOf().get(),
           (DWType) getTypeNode((DWAstNode) newElement.getModel()).getTypeOf().get());
    if (!differences.isEmpty()) {
      pushActive(oldElement, newElement, differences);
    }
  }

  /**
   * The kinds set lists the type nodes that can sit under a type directive, and AstUtils.getChild
   * selects among them.
   */
  private DWAstNode getTypeNode(DWAstNode directiveNode) {
    Set<String> kinds = new HashSet<>();
    kinds.add(DWAstNodeKind.TYPE_REFERENCE_NODE());
    kinds.add(DWAstNodeKind.OBJECT_TYPE_NODE());
    kinds.add(DWAstNodeKind.INTERSECTION_TYPE_NODE());
    kinds.add(DWAstNodeKind.UNION_TYPE_NODE());
    kinds.add(DWAstNodeKind.FUNCTION_TYPE_NODE());
    kinds.add(DWAstNodeKind.LITERAL_TYPE_NODE());
    return AstUtils.getChild(directiveNode, kinds);
  }

  @Override
  protected List<Difference> getDifferences(BaseCheck.ActiveElements<Element> activeElements) {
    // Relies on the first context entry being the difference list stored by pushActive in
    // doVisitType.
    return (List<Difference>)activeElements.context()[0];
  }
}
