package com.garletia.connectivity.mule.validator.rules;

import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.Arrays;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.SimpleReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

/**
 * Validation rule to check unions properties for mule connectors
 */
public class MuleUnionRule extends Rule<UnionType> {

  public MuleUnionRule() {
    super(UnionType.class);
  }

  @Override
  protected void validate(Validatable<UnionType> validatable, ValidationContext ctx) {
    UnionType type = validatable.getElement();
    // Enum unions are allowed anywhere; any other union is rejected only when it sits directly
    // under an input or output.
    if (!isEnumType(type) && isTopLevel(validatable)) {
      ctx.addError(validatable.getLocation(), "Unsupported union type: " + type, "connector");
    }
  }

  // Checks if the union is an enum
  private boolean isEnumType(UnionType type) {
    DWType[] types = type.unionOf();
    // All members must be literal strings, or all literal numbers: "a" | "b" passes, "a" | 1 and
    // String | "a" fail. An empty union counts as an enum.
    return Arrays.stream(types).allMatch(t -> t instanceof StringType st && st.getValue().isPresent())
        || Arrays.stream(types).allMatch(t -> t instanceof NumberType nt && nt.getValue().isPresent());
  }

  // List only top level union
  private boolean isTopLevel(Validatable<UnionType> validatable) {
    Validatable<?> current = validatable;
    // Skip a level (the property)
    for (int i = 0; i < 2; i++) {
      // If the chain ends early the union is not top level, so it is never reported.
      if (current.getParent() == null) {
        return false;
      }
      current = current.getParent();
    }
    // Skip a second level in case the property is a type reference
    if (current.getElement() instanceof SimpleReferenceType) {
      if (current.getParent() == null) {
        return false;
      }
      current = current.getParent();
    }
    // Check that the parent is an input or output
    Set<ValidatableType> types = current.getTypes();
    return types.contains(ValidatableType.INPUT) || types.contains(ValidatableType.OUTPUT);
  }
}
