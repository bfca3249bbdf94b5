/*
 * Reports an InvalidFlowType error for any type found in an input or output context that is
 * neither a supported simple type nor one of the structural kinds. Object, array, union, reference
 * and intersection types pass here. The one exemption is a null type whose direct parent is an
 * output.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.EnumSet;

import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;
import org.mule.weave.v2.api.tooling.ts.NullType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

/**
 * Checks that the types of inputs and outputs are supported. A null type directly under
 * an output is allowed.
 */
public class UnsupportedTypeRule extends Rule<DWType> {

  public UnsupportedTypeRule() {
    super(DWType.class, EnumSet.noneOf(ValidatableType.class));
  }

  @Override
  protected void validate(Validatable<DWType> validatable,
                          ValidationContext ctx) {
    DWType type = validatable.getElement();
    // Simple types are those accepted by ValidatorUtils: boolean, date, date-time, string, time
    // and number.
    if (!ValidatorUtils.isSupportedSimpleType(type)
        && !(type instanceof ObjectType)
        && !(type instanceof ArrayType)
        && !(type instanceof UnionType)
        && !(type instanceof ReferenceType)
        && !(type instanceof IntersectionType)) {
      // The parent check guards root elements. Only a null directly under an output is excused, so
      // a null nested deeper or inside an input is still reported.
      if (validatable.getParent() != null &&
          validatable.getParent().hasType(ValidatableType.OUTPUT) && type instanceof NullType) {
        return;
      }
      final String path = validatable.stringPath();
      ctx.addError(validatable.getLocation(),
                   "Unsupported type" + (path.isEmpty() ? "" : " at " + path) + ": "
                       + type,
                   "InvalidFlowType");
    }
  }

  @Override
  public boolean appliesTo(Validatable<DWType> validatable) {
    // Narrows the superclass's type check to elements found within an input or output.
    return super.appliesTo(validatable) &&
        (validatable.hasContext(ValidatableType.INPUT)
            || validatable.hasContext(ValidatableType.OUTPUT));
  }
}
