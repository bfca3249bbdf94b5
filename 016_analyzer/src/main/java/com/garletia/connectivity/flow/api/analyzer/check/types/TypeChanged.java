package com.garletia.connectivity.flow.api.analyzer.check.types;

import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.flow.api.analyzer.check.BaseFlowCheck;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;
import com.garletia.connectivity.flow.api.analyzer.element.TypeElement;
import com.garletia.connectivity.linkweave.api.model.TypeModel;
import com.garletia.connectivity.weave.analyzer.check.type.TypeAnalyzer;

import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

/**
 * Check that detects when a type contract has been changed.
 *
 * <p>This check compares input and output types of operations and triggers
 * between connector versions using the {@link TypeAnalyzer} type analysis.</p>
 *
 * <p><strong>Interest:</strong> {@link FlowElementType#TYPE}</p>
 *
 * <p><strong>Detects:</strong> Any changes in type structure reported by the type analysis.</p>
 */
public class TypeChanged extends BaseFlowCheck {

  @Override
  public EnumSet<FlowElementType> getInterest() {
    return EnumSet.of(FlowElementType.TYPE);
  }

  @Override
  protected void doVisitType(@Nullable TypeElement oldElement, @Nullable TypeElement newElement) {
    // Types present on only one side are skipped here, since the comparison needs both versions.
    if (oldElement != null && newElement != null) {
      TypeAnalyzer typeAnalyzer = new TypeAnalyzer(getAnalysisContext(), false, true);
      List<Difference> differences = typeAnalyzer.compareTypes(oldElement.getPath(),
          oldElement.getModel().getDataType(),
          newElement.getModel().getDataType());
      // Nothing is pushed when the types match, so getDifferences only runs for pairs with at
      // least one difference.
      if (!differences.isEmpty()) {
        pushActive(oldElement, newElement, differences);
      }
    }
  }

  @Override
  protected List<Difference> getDifferences(ActiveElements<Element> activeElements) {
    // Slot 0 is the list passed to pushActive above, and the unchecked cast holds only while it
    // stays the first context value.
    return (List<Difference>) activeElements.context()[0];
  }

}
