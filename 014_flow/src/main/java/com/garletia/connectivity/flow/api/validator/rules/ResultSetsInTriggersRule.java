/*
 * Requires trigger input unions annotated for result-set filtering to include at least one member
 * whose discriminator literal is "AND" or "CUSTOM". The discriminator field name comes from the
 * union's Discriminator annotation, read through the helper shared with QueryBuilderUnionRule. A
 * union without that annotation produces no error here.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.flow.api.metadata.FlowMetadataKey;
import com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.Arrays;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

public class ResultSetsInTriggersRule extends Rule<UnionType> {
  /**
   * Either value satisfies the check, although the error message names only 'AND'.
   */
  private static final Set<String> SUPPORTED_FILTERS = Set.of("AND", "CUSTOM");

  public ResultSetsInTriggersRule() {
    super(UnionType.class);
  }

  @Override
  protected void validate(Validatable<UnionType> validatable, ValidationContext ctx) {
    var type = validatable.getElement();
    var discriminatorMetadata = QueryBuilderUnionRule.getDiscriminatorMetadata(type);
    if (discriminatorMetadata.isPresent()) {
      var data = MetadataValueUtils.asProperties(discriminatorMetadata.get().getValue());
      var discriminator = MetadataValueUtils.requireStringProperty(data, "key");
      // One qualifying member is enough: members with literals "OR" and "CUSTOM" pass, while "OR"
      // and "NOT" fail.
      boolean hasAndFilter = Arrays.stream(type.unionOf()).anyMatch(t -> hasFilter(t, discriminator));
      if (!hasAndFilter) {
        ctx.addError(type.getLocation(), "Trigger must support having 'AND' conditions, at input: " + type, "InvalidFlowType");
      }
    }
  }

  @Override
  public boolean appliesTo(Validatable<UnionType> validatable) {
    // Unions outside a trigger context or without result-set-filter metadata are not checked.
    return super.appliesTo(validatable) && validatable.hasContext(ValidatableType.TRIGGER)
           && Arrays.stream(validatable.getElement().getTypeMetadata())
                   .anyMatch(m -> FlowMetadataKey.RESULT_SET_FILTER.getKey().equals(m.getName()));
  }

  /**
   * Follows references until an object is reached; intersections and other types never count. The
   * discriminator lookup in QueryBuilderUnionRule differs here, since it also searches
   * intersection parts.
   */
  private boolean hasFilter(DWType type, String discriminator) {
    if (type instanceof ReferenceType referenceType) {
      return hasFilter(referenceType.resolveType(), discriminator);
    } else if (type instanceof ObjectType objectType) {
      return Arrays.stream(objectType.getProperties())
              .anyMatch(p -> p.getKeyName().equals(discriminator)
                             && (p.getValue() instanceof StringType) && (((StringType) p.getValue()).getValue().isPresent()
                                                                         && SUPPORTED_FILTERS.contains(((StringType) p.getValue()).getValue().get())));
    }
    return false;
  }
}
