/*
 * Reports a module that appears only in the old API version. doVisitModule pushes such a pair as
 * active with a null new side, and getDifferences turns it into a single MODULE_REMOVED
 * difference.
 */
package com.garletia.connectivity.weave.analyzer.check.module;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.DwApiDifference;
import com.garletia.connectivity.weave.analyzer.check.DwBaseCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.element.ModuleElement;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

public class ModuleRemoved extends DwBaseCheck {

  @Override
  public EnumSet<DwElementType> getInterest() {
    return EnumSet.of(DwElementType.MODULE);
  }

  @Override
  protected void doVisitModule(@Nullable ModuleElement oldDirective, @Nullable ModuleElement newDirective) {
    // There is no visibility filter, so every module missing from the new side is reported,
    // whatever its contents were.
    if (oldDirective != null && newDirective == null) {
      pushActive(oldDirective, null);
    }
  }

  @Override
  protected List<Difference> getDifferences(BaseCheck.ActiveElements<Element> activeElements) {
    // Attachments are built from the removed module and a null new element.
    return Collections.singletonList(createDifference(DwApiDifference.MODULE_REMOVED,
                                                      AttachmentUtils.attachmentsFor(activeElements.oldElement(),
                                                                                     activeElements.newElement())));
  }
}
