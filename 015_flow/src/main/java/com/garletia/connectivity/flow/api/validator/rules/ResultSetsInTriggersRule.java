/*
 * Checks trigger input unions that carry result-set-filter metadata, and reports an
 * "InvalidFlowType" error when no branch fixes its discriminator property to "AND" or "CUSTOM".
 * appliesTo limits the rule to union elements in trigger context that have metadata named by the
 * RESULT_SET_FILTER key. validate then reads the discriminator property name from the union's
 * discriminator metadata and tests each branch with hasFilter. A union without discriminator
 * metadata produces no error.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.flow.api.metadata.FlowMetadataKey;
import com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils;
import com.garletia.connectivity.linkweave.api.util.DWTypeUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.api.tooling.ts.ObjectType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.api.tooling.ts.StringType;
import org.mule.weave.v2.api.tooling.ts.UnionType;

public class ResultSetsInTriggersRule extends Rule<UnionType> {

  /**
   * Only exact, case-sensitive matches count, so a branch fixed to "and" is not accepted.
   */
  private static final Set<String> SUPPORTED_FILTERS = Set.of("AND", "CUSTOM");

  public ResultSetsInTriggersRule() {
    super(UnionType.class);
  }

  @Override
  protected void validate(Validatable<UnionType> validatable, ValidationContext ctx) {
    UnionType type = validatable.getElement();
    Optional<DWMetadata> discriminatorMetadata = QueryBuilderUnionRule.getDiscriminatorMetadata(type);
    if (discriminatorMetadata.isPresent()) {
      List<KeyValuePairMetadataValue> data = MetadataValueUtils.asProperties(discriminatorMetadata.get().getValue());
      // The "key" property of the discriminator metadata names the property that each branch uses
      // to identify itself.
      String discriminator = MetadataValueUtils.requireStringProperty(data, "key");
      // An empty union has no branch that can match, so it is reported as an error.
      boolean hasAndFilter = Arrays.stream(type.unionOf()).anyMatch(t -> hasFilter(t, discriminator));
      if (!hasAndFilter) {
        ctx.addError(type.getLocation(),
                     "Trigger must support having 'AND' conditions, at input: " + type,
                     "InvalidFlowType");
      }
    }
  }

  @Override
  public boolean appliesTo(Validatable<UnionType> validatable) {
    return super.appliesTo(validatable) && validatable.hasContext(ValidatableType.TRIGGER) &&
        Arrays.stream(validatable.getElement().getTypeMetadata())
        .anyMatch(m -> FlowMetadataKey.RESULT_SET_FILTER.getKey().equals(m.getName()));
  }

  private boolean hasFilter(DWType type, String discriminator) {
    // A branch given by reference is resolved and then checked the same way as an inline object.
    if (type instanceof ReferenceType) {
      return hasFilter(((ReferenceType) type).resolveType(), discriminator);
    } else if (type instanceof ObjectType) {
      // A property matches when its key equals the discriminator and its value is a string type
      // whose fixed literal is in SUPPORTED_FILTERS. A string type with no literal does not match.
      // For example, with discriminator "filter", the branch {filter: "AND"} passes.
      return Arrays.stream(((ObjectType) type).getProperties())
          .anyMatch(p -> DWTypeUtils.getKey(p).equals(discriminator)
              && p.getValue() instanceof StringType
              && ((StringType) p.getValue()).getValue().isPresent()
              && SUPPORTED_FILTERS.contains(((StringType) p.getValue()).getValue().get()));
    } else {
      // Any other branch type, such as a nested union, never counts.
      return false;
    }
  }
}
