/*
 * Applies to every Message but acts only on input messages in operation or trigger context whose
 * resolved type is an object. Only the object's direct properties are examined; nested objects are
 * not descended into.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Message;
import com.garletia.connectivity.validation.rules.Rule;

import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * Reports an error for every array-typed field of an object input of an operation or trigger.
 */
public class FlowInputArrayFieldRule extends Rule<Message> {

  public FlowInputArrayFieldRule() {
    super(Message.class);
  }

  @Override
  protected void validate(Validatable<Message> element, ValidationContext ctx) {
    // The context check comes first, so messages outside operations and triggers are never
    // inspected.
    if (!element.hasAnyContext(ValidatableType.OPERATION, ValidatableType.TRIGGER)) {
      return;
    }

    Message m = element.getElement();
    if (!m.isInput()) {
      return;
    }

    DWType type = TypeUtils.resolveReferenceType(m.getType());
    if (type instanceof ObjectType inputRoot) {
      // for each field of the input object, ban array types
      for (KeyValuePairType kv : inputRoot.getProperties()) {
        String keyName = kv.getKeyName();
        // Properties without a usable key name are skipped, and no error is reported for them.
        if (keyName == null || keyName.isEmpty()) {
          continue;
        }

        // Resolving first means a reference that points at an array is caught too; the error is
        // placed at the resolved type's location.
        DWType resolved = TypeUtils.resolveReferenceType(kv.getValue());
        if (resolved instanceof ArrayType) {
          ctx.addError(resolved.getLocation(),
              "Unsupported type at input field '" + keyName + "': " + resolved,
              "InvalidFlowType");
        }
      }
    }
  }
}
