/*
 * Rejects object properties whose names are not fixed, but only for objects reached inside an
 * input or output context. Each offending property yields its own error, which carries the
 * validatable's path.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.NameType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

public class NoDynamicNamesRule extends Rule<ObjectType> {
  public NoDynamicNamesRule() {
    super(ObjectType.class);
  }

  @Override
  protected void validate(Validatable<ObjectType> validatable, ValidationContext ctx) {
    for (KeyValuePairType keyValuePair : validatable.getElement().getProperties()) {
      if (isDynamicName(keyValuePair)) {
        ctx.addError(keyValuePair.getLocation(),
                "Generic Object property name definition is not supported: '" + keyValuePair + "' at "
                + validatable.stringPath(), "InvalidFlowType");
      }
    }
  }

  /**
   * A key whose name is an explicit NameType is dynamic only when that name is empty. Otherwise
   * the textual key name decides, and an empty name or a lone underscore counts as dynamic.
   */
  private boolean isDynamicName(KeyValuePairType keyValuePair) {
    DWType key = keyValuePair.getKey();
    if (key instanceof KeyType keyType) {
      DWType name = keyType.getName();
      if (name instanceof NameType nameType) {
        return nameType.getValue().isEmpty();
      }
    }
    var keyName = keyValuePair.getKeyName();
    return keyName.isEmpty() || "_".equals(keyName);
  }

  @Override
  public boolean appliesTo(Validatable<ObjectType> validatable) {
    // Objects elsewhere in the model are not checked by this rule.
    return super.appliesTo(validatable)
            && (validatable.hasContext(ValidatableType.INPUT) || validatable.hasContext(ValidatableType.OUTPUT));
  }
}
