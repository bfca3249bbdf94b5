/*
 * Reports a type whose new version gains a non-optional object property that the old version
 * lacks, at any object depth that compareTypesRecursive reaches. doVisitType resets a flag and
 * walks both types, and TypeCheck calls back into the overridden compareObjectTypes for each
 * object pair it meets. A set flag pushes the element pair, which doEnd turns into one difference.
 */
package com.garletia.connectivity.flow.api.analyzer.check.types;

import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.flow.api.analyzer.FlowApiDifference;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;
import com.garletia.connectivity.flow.api.analyzer.element.TypeElement;
import com.garletia.connectivity.linkweave.api.model.TypeModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.KeyType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.revapi.Difference;

public class TypeRequiredPropertyAdded extends TypeCheck {

    /**
     * This flag is written during one walk and read right after it, so it only spans one visit.
     */
    private boolean hasNewRequiredProperties = false;

    @Override
	public EnumSet<FlowElementType> getInterest() {
		return EnumSet.of(FlowElementType.TYPE);
	}

	@Override
	protected void doVisitType(@Nullable TypeElement oldElement, @Nullable TypeElement newElement) {
	    if (oldElement == null || newElement == null) {
            return;
        }
        // The field outlives each visit, so without this reset a flag from an earlier type would
        // report this one.
        hasNewRequiredProperties = false;
        compareTypesRecursive(((TypeModel) oldElement.getModel()).getDataType(), ((TypeModel) newElement.getModel()).getDataType());
        if (hasNewRequiredProperties) {
            pushActive(oldElement, newElement);
        }
	}

    @Override
    protected void compareObjectTypes(final ObjectType oldObjectType, final ObjectType newObjectType) {
        final Set<String> oldFields = Arrays.stream(oldObjectType.getProperties())
                .map(f -> ((KeyType) f.getKey()).getName().toString())
                .collect(HashSet::new, Set::add, Set::addAll);
        for (final KeyValuePairType newProperty : newObjectType.getProperties()) {
            final String newFieldName = ((KeyType) newProperty.getKey()).getName().toString();
            // New {a, b?} over old {a} sets nothing, because b is optional, while new {a, c} sets
            // the flag.
            if (!oldFields.contains(newFieldName) && !newProperty.isOptionalKey()) {
                hasNewRequiredProperties = true;
                // The first new required property settles the result, so the rest of the object is
                // not walked.
                return;
            }
        }
        // The walk continues into shared properties, which may reach this method again for nested
        // objects.
        super.compareObjectTypes(oldObjectType, newObjectType);
    }

    @Override
	protected List<Difference> doEnd() {
		final ActiveElements<Element> activeElements = popIfActive();
		if (activeElements == null)
			return Collections.emptyList();
		return Collections.singletonList(createDifference(
				FlowApiDifference.TYPE_REQUIRED_PROPERTY_ADDED, AttachmentUtils.attachmentsFor(activeElements.oldElement, activeElements.newElement)));
	}

}
