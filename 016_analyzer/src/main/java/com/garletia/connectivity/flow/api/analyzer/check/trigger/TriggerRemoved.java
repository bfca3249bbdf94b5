package com.garletia.connectivity.flow.api.analyzer.check.trigger;

import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.flow.api.analyzer.FlowApiDifference;
import com.garletia.connectivity.flow.api.analyzer.check.BaseFlowCheck;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;
import com.garletia.connectivity.flow.api.analyzer.element.TriggerElement;

import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.revapi.Difference;

/**
 * Check that detects when a trigger has been removed between two connector versions.
 *
 * <p>This check reports a {@link FlowApiDifference#TRIGGER_REMOVED} difference
 * when a trigger present in the old connector version is not found in the new version.</p>
 *
 * <p><strong>Interest:</strong> {@link FlowElementType#TRIGGER}</p>
 *
 * <p><strong>Detects:</strong> Trigger exists in old version but not in new version</p>
 */
public class TriggerRemoved extends BaseFlowCheck {

    /**
     * Returning only TRIGGER means this check is visited just for trigger pairs, not for their
     * type children.
     */
    @Override
    public EnumSet<FlowElementType> getInterest() {
        return EnumSet.of(FlowElementType.TRIGGER);
    }

    @Override
    protected void doVisitTrigger(@Nullable TriggerElement oldElement, @Nullable TriggerElement newElement) {
        // Only a trigger present in the old version and missing from the new one is pushed, so
        // additions and unchanged triggers never reach getDifferences.
        if (oldElement != null && newElement == null) {
            // There is no counterpart in the new version, so the new side is passed as null.
            pushActive(oldElement, null);
        }
    }

    @Override
    protected List<Difference> getDifferences(ActiveElements<Element> activeElements) {
        // Each removed trigger yields exactly one difference.
        return Collections.singletonList(createDifference(FlowApiDifference.TRIGGER_REMOVED,
                AttachmentUtils.attachmentsFor(activeElements.oldElement(), activeElements.newElement())));
    }
}
