/*
 * Warns about object types in input or output trees that have no properties and no metadata
 * provider. The top object sitting directly under an input or output element is exempt.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.ObjectType;

public class FlowObjectRule extends Rule<ObjectType> {

  public FlowObjectRule() {
    super(ObjectType.class);
  }

  @Override
  protected void validate(Validatable<ObjectType> element, ValidationContext ctx) {
    ObjectType type = element.getElement();
    // All three conditions must hold; one property or one metadata provider is enough to avoid the
    // warning.
    if (type.getProperties().length == 0 && MetadataUtils.getMetadataProvider(type).isEmpty() && !isTopObject(element)) {
      ctx.addWarning(type.getLocation(), "Object type must have at least one property or have a Metadata Provider", "InvalidFlowType");
    }
  }

  private boolean isTopObject(Validatable<ObjectType> element) {
    // Only the direct parent is checked: an object whose parent element is an INPUT or OUTPUT is
    // treated as the top object.
    Set<ValidatableType> types = element.getParent().getTypes();
    return types.contains(ValidatableType.INPUT) || types.contains(ValidatableType.OUTPUT);
  }

  @Override
  public boolean appliesTo(Validatable<ObjectType> element) {
    // Restricts the rule to elements in INPUT or OUTPUT context, on top of the base type check.
    return super.appliesTo(element) && (element.hasContext(ValidatableType.INPUT) || element.hasContext(ValidatableType.OUTPUT));
  }
}
