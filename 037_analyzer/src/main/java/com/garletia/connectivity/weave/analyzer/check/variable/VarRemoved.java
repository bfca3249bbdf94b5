/*
 * Reports a public variable directive that exists in the old API but is gone from the new one. The
 * visitor hook flags the pair with pushActive, and getDifferences returns exactly one
 * VARIABLE_REMOVED difference with attachments from both elements.
 */
package com.garletia.connectivity.weave.analyzer.check.variable;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.DwApiDifference;
import com.garletia.connectivity.weave.analyzer.check.DwBaseCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.element.VariableDirectiveElement;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

public class VarRemoved extends DwBaseCheck {

  @Override
  public EnumSet<DwElementType> getInterest() {
    return EnumSet.of(DwElementType.VARIABLE);
  }

  @Override
  protected void doVisitVariableType(@Nullable VariableDirectiveElement oldElement,
                                     @Nullable VariableDirectiveElement newElement) {
    // Visibility comes from the old element, so removing a non-public variable is not reported;
    // variables still present in the new version are left to checks such as VarTypeChanged.
    if (oldElement != null && newElement == null && oldElement.isPublicVisibility()) {
      this.pushActive(oldElement, null);
    }
  }

  @Override
  protected List<Difference> getDifferences(BaseCheck.ActiveElements<Element> activeElements) {
    return Collections.singletonList(
        createDifference(DwApiDifference.VARIABLE_REMOVED,
                         AttachmentUtils.attachmentsFor(activeElements.oldElement(), activeElements.newElement())));
  }
}
