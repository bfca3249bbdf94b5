/*
 * Reports a public function directive that exists only in the old API version. doVisitFunction
 * pushes each such pair as active with a null new side, and getDifferences turns it into a single
 * FUNCTION_REMOVED difference.
 */
package com.garletia.connectivity.weave.analyzer.check.function;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.DwApiDifference;
import com.garletia.connectivity.weave.analyzer.check.DwBaseCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.element.FunctionDirectiveElement;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

public class FunctionRemoved extends DwBaseCheck {

  @Override
  public EnumSet<DwElementType> getInterest() {
    return EnumSet.of(DwElementType.FUNCTION);
  }

  @Override
  protected void doVisitFunction(@Nullable FunctionDirectiveElement oldDirective,
                                 @Nullable FunctionDirectiveElement newDirective) {
    // The visibility test runs on the old directive, since the new one is null. Dropping a
    // function that was not public produces no difference.
    if (oldDirective != null && newDirective == null && oldDirective.isPublicVisibility()) {
      pushActive(oldDirective, null);
    }
  }

  @Override
  protected List<Difference> getDifferences(BaseCheck.ActiveElements<Element> activeElements) {
    // The new element given to attachmentsFor is the null pushed above, so attachments come from
    // the removed function alone.
    return Collections.singletonList(createDifference(DwApiDifference.FUNCTION_REMOVED,
                                                      AttachmentUtils.attachmentsFor(activeElements.oldElement(),
                                                                                     activeElements.newElement())));
  }
}
