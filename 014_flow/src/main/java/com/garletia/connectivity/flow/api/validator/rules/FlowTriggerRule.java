/*
 * Checks each trigger's declared input type. References are resolved first. An object input passes
 * only if it carries no QueryBuilder metadata, and any other resolved shape is reported as
 * unsupported. Triggers whose element is not an object type, or whose input type cannot be found,
 * produce no error.
 */
package com.garletia.connectivity.flow.api.validator.rules;

import com.garletia.connectivity.flow.api.metadata.FlowMetadataKey;
import com.garletia.connectivity.linkweave.api.loader.TypeUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;
import com.garletia.connectivity.validation.rules.Rule;
import com.garletia.connectivity.validation.rules.TriggerRule;

import java.util.Arrays;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

public class FlowTriggerRule extends Rule<DWType> {
  public FlowTriggerRule() {
    super(DWType.class, ValidatableType.TRIGGER);
  }

  @Override
  protected void validate(Validatable<DWType> validatable, ValidationContext ctx) {
    if (validatable.getElement() instanceof ObjectType trigger) {
      var triggerInputType = TriggerRule.getTriggerInputType(trigger);
      // A trigger without an input type has nothing to check, so no error is raised.
      if (triggerInputType == null) {
        return;
      }
      var type = TypeUtils.resolveReferenceType(triggerInputType);
      if (type instanceof ObjectType objectType) {
        if (isQueryBuilder(objectType)) {
          ctx.addError(objectType.getLocation(),
                  "Trigger must not have a QueryBuilder annotation, at input: " + type, "InvalidFlowType");
        }
      } else {
        ctx.addError(type.getLocation(),
                "Unsupported type at input: " + type, "InvalidFlowType");
      }
    }
  }

  /**
   * True when any metadata entry on the object has the QueryBuilder key name; the entry's value is
   * never read.
   */
  private boolean isQueryBuilder(ObjectType type) {
    return Arrays.stream(type.getTypeMetadata())
            .anyMatch(m -> FlowMetadataKey.QUERY_BUILDER.getKey().equals(m.getName()));
  }
}
