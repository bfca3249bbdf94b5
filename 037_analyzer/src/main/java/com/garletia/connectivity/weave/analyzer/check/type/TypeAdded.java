/*
 * Reports a public type directive that exists only in the new API version. doVisitType pushes each
 * such pair as active with a null old side, and getDifferences then turns it into a single
 * TYPE_ADDED difference.
 */
package com.garletia.connectivity.weave.analyzer.check.type;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.weave.analyzer.DwApiDifference;
import com.garletia.connectivity.weave.analyzer.check.DwBaseCheck;
import com.garletia.connectivity.weave.analyzer.check.DwElementType;
import com.garletia.connectivity.weave.analyzer.element.TypeDirectiveElement;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

public class TypeAdded extends DwBaseCheck {

  @Override
  public EnumSet<DwElementType> getInterest() {
    return EnumSet.of(DwElementType.TYPE);
  }

  @Override
  protected void doVisitType(@Nullable TypeDirectiveElement oldDirective,
                             @Nullable TypeDirectiveElement newDirective) {
    // The old side must be absent and the new type public. A new non-public type is skipped and
    // produces no difference.
    if (oldDirective == null && newDirective != null && newDirective.isPublicVisibility()) {
      pushActive(null, newDirective);
    }
  }

  @Override
  protected List<Difference> getDifferences(BaseCheck.ActiveElements<Element> activeElements) {
    // The old element passed to attachmentsFor is the null pushed above, so attachments describe
    // only the new type.
    return Collections.singletonList(createDifference(DwApiDifference.TYPE_ADDED,
                                                      AttachmentUtils.attachmentsFor(activeElements.oldElement(),
                                                                                     activeElements.newElement())));
  }
}
