/*
 * Reports a public function directive that exists only in the new API version. doVisitFunction
 * pushes each such old/new pair as active, and getDifferences then turns that pair into a single
 * FUNCTION_ADDED difference.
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

public class FunctionAdded extends DwBaseCheck {

  @Override
  public EnumSet<DwElementType> getInterest() {
    return EnumSet.of(DwElementType.FUNCTION);
  }

  @Override
  protected void doVisitFunction(@Nullable FunctionDirectiveElement oldDirective,
                                 @Nullable FunctionDirectiveElement newDirective) {
    // A null old side with a present new side marks a new function. Non-public functions are
    // skipped, so adding a private helper yields no difference.
    if (oldDirective == null && newDirective != null && newDirective.isPublicVisibility()) {
      pushActive(null, newDirective);
    }
  }

  @Override
  protected List<Difference> getDifferences(BaseCheck.ActiveElements<Element> activeElements) {
    // The old element passed to attachmentsFor is the null pushed above, so attachments describe
    // only the new function.
    return Collections.singletonList(createDifference(DwApiDifference.FUNCTION_ADDED,
                                                      AttachmentUtils.attachmentsFor(activeElements.oldElement(),
                                                                                     activeElements.newElement())));
  }
}
