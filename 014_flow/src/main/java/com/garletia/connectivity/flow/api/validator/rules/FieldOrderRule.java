/*
 * Checks orderBy unions carrying field-order metadata. If the union declares a discriminator,
 * every option must carry one of the supported discriminator values. Independently, the first
 * option must be labelled QueryFieldNoOrder, so a single union can receive both errors. The
 * discriminator lookup and matching come from QueryBuilderUnionRule.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.flow.api.metadata.FlowMetadataKey;
import com.garletia.connectivity.linkweave.api.metadata.MetadataValueUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;

import java.util.Arrays;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairMetadataValue;
import org.mule.weave.v2.api.tooling.ts.UnionType;

public class FieldOrderRule extends Rule<UnionType> {

  /**
   * Allowed discriminator values; hasDiscriminator receives this set for each union option.
   */
  private static final Set<String> SUPPORTED_ORDERS = Set.of("NOT_SORTED", "SORTED");

  public FieldOrderRule() {
    super(UnionType.class);
  }

  @Override
  public boolean appliesTo(Validatable<UnionType> element) {
    // Only unions whose type metadata includes an entry named by the FIELD_ORDER key are
    // validated; every other union is skipped.
    return super.appliesTo(element) &&
        Arrays.stream(element.getElement().getTypeMetadata())
            .anyMatch((m) -> FlowMetadataKey.FIELD_ORDER.getKey().equals(m.getName()));
  }

  @Override
  protected void validate(Validatable<UnionType> element, ValidationContext ctx) {
    UnionType type = element.getElement();

    // make sure each union of the orderBy field includes a discriminator with the SUPPORTED_ORDERS values
    Optional<DWMetadata> discriminatorMetadata = QueryBuilderUnionRule.getDiscriminatorMetadata(type);
    // Without discriminator metadata the value check is skipped, but the label check below still
    // runs.
    if (discriminatorMetadata.isPresent()) {
      List<KeyValuePairMetadataValue> data = MetadataValueUtils.asProperties(discriminatorMetadata.get().getValue());

      String discriminator = MetadataValueUtils.requireStringProperty(data, "key");
      // allMatch is true on an empty stream, so a union with zero options passes this check and is
      // caught only by the label check.
      boolean hasOrder = Arrays.stream(type.unionOf())
          .allMatch((t) -> QueryBuilderUnionRule.hasDiscriminator(t, discriminator, SUPPORTED_ORDERS));
      if (!hasOrder) {
        ctx.addError(type.getLocation(),
                     "Field Order must have 'NOT_SORTED' and 'SORTED' kinds, at input: " + type,
                     "InvalidFlowType");
      }
    }
    // make sure the first option of the union is 'QueryFieldNoOrder'
    Optional<String> labelOpt = type.unionOf().length == 0 ? Optional.empty() : type.unionOf()[0].getLabel();
    if (labelOpt.isEmpty() || !labelOpt.get().equals("QueryFieldNoOrder")) {
      ctx.addError(type.getLocation(),
                   "QueryFieldNoOrder must be the first option of orderBy field, at input: " + type,
                   "InvalidFlowType");
    }
  }
}
