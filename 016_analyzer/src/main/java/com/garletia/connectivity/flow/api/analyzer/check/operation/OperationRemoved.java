package com.garletia.connectivity.flow.api.analyzer.check.operation;

import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.flow.api.analyzer.FlowApiDifference;
import com.garletia.connectivity.flow.api.analyzer.check.BaseFlowCheck;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;
import com.garletia.connectivity.flow.api.analyzer.element.OperationElement;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

/**
 * Check that detects when an operation has been removed between two connector versions.
 *
 * <p>This check reports a {@link FlowApiDifference#OPERATION_REMOVED} difference
 * when an operation present in the old connector version is not found in the new version.</p>
 *
 * <p><strong>Interest:</strong> {@link FlowElementType#OPERATION}</p>
 *
 * <p><strong>Detects:</strong> Operation exists in old version but not in new version</p>
 */
public class OperationRemoved extends BaseFlowCheck {

    /**
     * Returning only OPERATION means this check is visited just for operation pairs, not for their
     * type children.
     */
    @Override
    public EnumSet<FlowElementType> getInterest() {
        return EnumSet.of(FlowElementType.OPERATION);
    }

    @Override
    protected void doVisitOperation(@Nullable OperationElement oldElement, @Nullable OperationElement newElement) {
        // Only an operation present in the old version and missing from the new one is pushed, so
        // additions and unchanged operations never reach getDifferences.
        if (oldElement != null && newElement == null) {
            // There is no counterpart in the new version, so the new side is passed as null.
            pushActive(oldElement, null);
        }
    }

    @Override
    protected List<Difference> getDifferences(ActiveElements<Element> activeElements) {
        // Each removed operation yields exactly one difference.
        return Collections.singletonList(createDifference(FlowApiDifference.OPERATION_REMOVED,
                AttachmentUtils.attachmentsFor(activeElements.oldElement(), activeElements.newElement())));
    }
}
