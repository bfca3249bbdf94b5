/*
 * Checks DataWeave union types used in flow definitions. A two-member union with a null member
 * counts as a nullable type, so its other member is queued for validation in its own right. Any
 * other union passes only if it carries one of three metadata keys (result set filter, field
 * selector or field order) or forms a literal enum. Otherwise an InvalidFlowType error is recorded
 * at the union's location, naming the path when one exists.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.flow.api.metadata.FlowMetadataKey;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.Arrays;
import java.util.List;

import org.mule.weave.v2.api.tooling.location.Location;
import org.mule.weave.v2.api.tooling.ts.BooleanType;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.NullType;
import org.mule.weave.v2.api.tooling.ts.NumberType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

public class UnionRule extends Rule<UnionType> {

  public UnionRule() {
    super(UnionType.class);
  }

  @Override
  protected void validate(Validatable<UnionType> validatable, ValidationContext ctx) {
    this.validateUnionType(validatable.getLocation(), ctx, validatable.getElement(),
                           validatable.stringPath());
  }

  private void validateUnionType(Location location,
                                 ValidationContext ctx,
                                 UnionType type,
                                 String path) {
    final List<DWType> types = List.of(type.unionOf());
    if (types.size() == 2) {
      final DWType type1 = types.get(0);
      final DWType type2 = types.get(1);
      // For String | Null, the String member is queued and the union itself gets no further
      // checks; if both members are null, type2 is the one queued.
      if (type1 instanceof NullType || type2 instanceof NullType) {
        ctx.queue(ctx.validatable(type1 instanceof NullType ? type2
            : type1).build());
        return;
      }
    }
    // An error is raised only when none of the four checks matches; an enum or a union tagged with
    // metadata needs no further member checks here.
    if (!(this.isResultSetFilter(type) ||
        this.isFieldSelector(type) ||
        this.isEnumType(type) ||
        this.isFieldOrder(type))) {
      ctx.addError(location,
                   "Unsupported type" + (path.isEmpty() ? "" : " at " + path) + ": "
                       + type,
                   "InvalidFlowType");
    }
  }

  private boolean isResultSetFilter(UnionType type) {
    return hasKey(type, FlowMetadataKey.RESULT_SET_FILTER);
  }

  /**
   * Compares the key's string form with each metadata entry's name, so a union without metadata
   * never matches.
   */
  private static boolean hasKey(UnionType type, FlowMetadataKey key) {
    return Arrays.stream(type.getTypeMetadata())
        .anyMatch(m -> key.getKey().equals(m.getName()));
  }

  private boolean isFieldSelector(UnionType type) {
    return hasKey(type, FlowMetadataKey.FIELD_SELECTOR);
  }

  /**
   * Every member must be a literal of one kind (string, number or boolean), with null members
   * allowed in any of them. "a" | "b" | Null passes, but "a" | 1 fails because neither all-string
   * nor all-number holds. The final clause rejects an all-null union, and also an empty union,
   * where every allMatch is true.
   */
  private boolean isEnumType(UnionType type) {
    final DWType[] types = type.unionOf();
    return (Arrays
        .stream(types)
        .allMatch(t -> (t instanceof StringType st && st.getValue()
            .isPresent()) || t instanceof NullType)
        || Arrays
            .stream(types)
            .allMatch(t -> (t instanceof NumberType nt && nt
                .getValue()
                .isPresent()) || t instanceof NullType)
        || Arrays
            .stream(types)
            .allMatch(t -> (t instanceof BooleanType bt && bt
                .getValue()
                .isPresent()) || t instanceof NullType))
        && !Arrays.stream(types).allMatch(NullType.class::isInstance);
  }

  private boolean isFieldOrder(UnionType type) {
    return hasKey(type, FlowMetadataKey.FIELD_ORDER);
  }
}
