/*
 * Reports a type whose union-valued object properties differ in their members, position by
 * position, between the old and new version. doVisitType resolves both types, pairs union
 * properties by key name and compares equal-sized unions index by index. The first difference
 * marks the element pair active, and doEnd turns it into one difference.
 */
package com.garletia.connectivity.flow.api.analyzer.check.flow.types;

import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.flow.api.analyzer.FlowApiDifference;
import com.garletia.connectivity.flow.api.analyzer.check.BaseFlowCheck;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;
import com.garletia.connectivity.flow.api.analyzer.element.TypeElement;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.linkweave.api.model.TypeModel;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

import org.jspecify.annotations.Nullable;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.UnionType;
import org.revapi.Difference;

public class UnionTypeValuesSameOrder extends BaseFlowCheck {

	@Override
	public EnumSet<FlowElementType> getInterest() {
		return EnumSet.of(FlowElementType.TYPE);
	}

	@Override
	protected void doVisitType(@Nullable TypeElement oldElement, @Nullable TypeElement newElement) {
	    // A type that exists on only one side has nothing to compare, so it is skipped.
	    if (oldElement == null || newElement == null) {
            return;
        }
		// References are resolved first, so an alias of an object type is inspected as that
		// object.
		final DWType oldDataType = TypeUtils
				.resolveReferenceType(((TypeModel) oldElement.getModel()).getDataType());
		final DWType newDataType = TypeUtils
				.resolveReferenceType(((TypeModel) newElement.getModel()).getDataType());
		if(oldDataType instanceof ObjectType && newDataType instanceof ObjectType) {
			final ObjectType oldInputType = (ObjectType) oldDataType;
			final ObjectType newInputType = (ObjectType) newDataType;
			// Check if the type has a property with a Union type
			if(Arrays.stream(oldInputType.getProperties()).anyMatch(x -> x.getValue() instanceof UnionType)) {
				if(Arrays.stream(newInputType.getProperties()).anyMatch(y -> y.getValue() instanceof UnionType)) {
					// A one-element array acts as a flag that the lambdas can set, since captured
					// locals must be effectively final. It is fresh for each visit.
					final boolean[] pushed = { false };
					// Iterate over the properties of the old input type
					Arrays.stream(oldInputType.getProperties()).filter(x -> x.getValue() instanceof UnionType).forEach(x -> {
						final UnionType oldUnionType = (UnionType) x.getValue();
						// Find the corresponding property in the new input type
						Arrays.stream(newInputType.getProperties()).filter(y -> y.getKeyName().equals(x.getKeyName())).map(KeyValuePairType::getValue).findFirst()
								.ifPresent(newType -> {
									if(newType instanceof UnionType) {
										final UnionType newUnionType = (UnionType) newType;
										final DWType[] oldUnionMembers = oldUnionType.unionOf();
										final DWType[] newUnionMembers = newUnionType.unionOf();
										// Unions of different sizes are left alone, so
										// String|Number becoming String|Number|Boolean raises
										// nothing.
										if(oldUnionMembers.length == newUnionMembers.length) {
											for (int index = 0; index < oldUnionMembers.length; index++) {
												// Each index is compared with equals. Old
												// String|Number against new Number|String differs at
												// index 0, so the pair is reported.
												if(!pushed[0] && !oldUnionMembers[index].equals(newUnionMembers[index])) {
													// Runs at most once for one type, whatever the
													// number of mismatching positions.
													pushActive(oldElement, newElement);
													pushed[0] = true;
												}
											}
										}
									}
								} );
					});
				} 
			}
		}
		return;
	}
	
	
	@Override
	protected List<Difference> doEnd() {
		final ActiveElements<Element> activeElements = popIfActive();
		if (activeElements == null)
			return Collections.emptyList();
		// One difference is produced, with the old and new elements as attachments.
		return Collections.singletonList(createDifference(
				FlowApiDifference.TYPE_UNION_PROPERTY_SAME_ORDER, AttachmentUtils.attachmentsFor(activeElements.oldElement, activeElements.newElement)));
	}

}
