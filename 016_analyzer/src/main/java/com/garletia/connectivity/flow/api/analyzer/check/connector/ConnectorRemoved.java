/*
 * Flags a connector that is present in the old API and absent in the new one. When it is visited
 * with an old connector and no new one, it pushes that pair as active. getDifferences then reports
 * the pair under CONNECTOR_NAME_CHANGED (code connector.name.changed), with attachments built from
 * the old and new elements.
 */
package com.garletia.connectivity.flow.api.analyzer.check.connector;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.flow.api.analyzer.FlowApiDifference;
import com.garletia.connectivity.flow.api.analyzer.check.BaseFlowCheck;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;
import com.garletia.connectivity.flow.api.analyzer.element.ConnectorElement;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

public class ConnectorRemoved
    extends BaseFlowCheck {

  @Override
  public EnumSet<FlowElementType> getInterest() {
    // Only connector elements are of interest to this check.
    return EnumSet.of(FlowElementType.CONNECTOR);
  }

  @Override
  protected void doVisitConnector(@Nullable ConnectorElement oldConnector, @Nullable ConnectorElement newConnector) {
    // When both sides are present, or only the new side exists, nothing is pushed and no
    // difference arises.
    if (oldConnector != null && newConnector == null) {
      pushActive(oldConnector, null);
    }
  }

  @Override
  protected List<Difference> getDifferences(BaseCheck.ActiveElements<Element> activeElements) {
    // Returns exactly one difference; the new element is null here because only old-only pairs are
    // pushed.
    return Collections.singletonList(createDifference(FlowApiDifference.CONNECTOR_NAME_CHANGED,
                                                      AttachmentUtils.attachmentsFor(activeElements.oldElement(),
                                                                                     activeElements.newElement())));
  }

}
