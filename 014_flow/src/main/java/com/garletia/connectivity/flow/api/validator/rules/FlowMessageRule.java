/*
 * Rejects output messages of operations and triggers whose resolved type is not in the supported
 * set. Input messages, and messages outside those contexts, always pass this rule.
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
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.NullType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

public class FlowMessageRule extends Rule<Message> {

  public FlowMessageRule() {
    super(Message.class);
  }

  @Override
  protected void validate(Validatable<Message> element, ValidationContext ctx) {
    Message m = element.getElement();
    // The type is resolved before checking, so a reference is judged by what it points to and the
    // error is placed at that target.
    DWType type = TypeUtils.resolveReferenceType(m.getType());

    // check supported output types
    if (element.hasAnyContext(ValidatableType.OPERATION, ValidatableType.TRIGGER) &&
        !m.isInput() && !isSupportedForOutput(type)) {
      ctx.addError(type.getLocation(),
          "Unsupported type at output: " + type,
          "InvalidFlowType");
    }
  }

  /**
   * Accepts any type that ValidatorUtils treats as a supported simple type, plus any array, union,
   * null, object or intersection type, without looking at their members. Anything else is
   * unsupported.
   */
  private boolean isSupportedForOutput(DWType type) {
    return ValidatorUtils.isSupportedSimpleType(type) ||
        type instanceof ArrayType ||
        type instanceof UnionType ||
        type instanceof NullType ||
        type instanceof ObjectType ||
        type instanceof IntersectionType;
  }
}
