/*
 * Flags a Flow input type whose new version adds a required property that the old version lacked.
 * doVisitInputType resets a shared flag and walks both data types through compareTypesRecursive,
 * whose object comparisons reach the compareObjectTypes override here. If the flag was set, it
 * marks the pair active, and doEnd turns that pair into one difference.
 */
package com.garletia.connectivity.flow.api.analyzer.check.types;

import com.garletia.connectivity.analyzer.api.check.BaseCheck;
import com.garletia.connectivity.analyzer.api.difference.AttachmentUtils;
import com.garletia.connectivity.analyzer.api.element.Element;
import com.garletia.connectivity.flow.api.analyzer.FlowApiDifference;
import com.garletia.connectivity.flow.api.analyzer.check.FlowElementType;
import com.garletia.connectivity.flow.api.analyzer.element.InputTypeElement;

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

public class InputTypeRequiredPropertyAdded extends TypeCheck {

  /**
   * Set during the recursive walk and read right after it.
   */
  private boolean hasNewRequiredProperties = false;

  @Override
  public EnumSet<FlowElementType> getInterest() {
    return EnumSet.of(FlowElementType.INPUT_TYPE);
  }

  @Override
  protected void doVisitInputType(@Nullable InputTypeElement oldElement,
                                  @Nullable InputTypeElement newElement) {
    // An input present on only one side yields nothing here.
    if (oldElement == null || newElement == null) {
      return;
    }
    // Reset per pair so an earlier hit cannot leak into this one.
    hasNewRequiredProperties = false;
    compareTypesRecursive(oldElement.getModel().getDataType(), newElement.getModel().getDataType());
    if (hasNewRequiredProperties) {
      pushActive(oldElement, newElement);
    }
  }

  @Override
  protected void compareObjectTypes(ObjectType oldObjectType, ObjectType newObjectType) {
    // Properties are matched by key name only: old {a} and new {a, b} with b required sets the
    // flag, while an optional b does not.
    Set<String> oldFields = Arrays.stream(oldObjectType.getProperties())
        .map(f -> ((KeyType) f.getKey()).getName().toString())
        .collect(HashSet::new, Set::add, Set::addAll);
    for (KeyValuePairType newProperty : newObjectType.getProperties()) {
      String newFieldName = ((KeyType) newProperty.getKey()).getName().toString();
      if  (!oldFields.contains(newFieldName)) {
        //Has to check for optional,  since it's a field that was not present before
        if (!newProperty.isOptionalKey())  {
          hasNewRequiredProperties = true;
          // One required addition is enough, so the scan stops here.
          return;
        }
      }
    }
    // Deeper comparison runs only when nothing required was added at this level.
    super.compareObjectTypes(oldObjectType, newObjectType);
  }

  @Override
  protected List<Difference> doEnd() {
    // Non-null only if doVisitInputType pushed this pair.
    BaseCheck.ActiveElements<Element> methods = popIfActive();
    if (methods == null) {
      return Collections.emptyList();
    }

    return Collections.singletonList(createDifference(FlowApiDifference.INPUT_TYPE_REQUIRED_PROPERTY_ADDED,
        AttachmentUtils.attachmentsFor(methods.oldElement, methods.newElement)));
  }

}
