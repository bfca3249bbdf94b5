/*
 * For each reference type in an input or output context, resolves it and queues the target for
 * validation rather than checking it here. When the reference carries its own metadata, the
 * resolved type is cloned and that metadata is added to the clone, so the queued element keeps the
 * annotations from the reference site.
 */
package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;

import org.mule.weave.v2.api.tooling.ts.DWMetadata;
import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.ReferenceType;
import org.mule.weave.v2.ts.Metadata;
import org.mule.weave.v2.ts.WeaveType;

/**
 * Resolves and validates references.
 */
public class ReferenceRule extends Rule<ReferenceType> {

  public ReferenceRule() {
    super(ReferenceType.class);
  }

  @Override
  protected void validate(Validatable<ReferenceType> validatable, ValidationContext ctx) {
    final ReferenceType ref = validatable.getElement();
    final DWType resolvedType = ref.resolveType();
    // The clone path is needed only when the reference itself has metadata to carry over.
    if (ref.getTypeMetadata().length > 0) {
      if (resolvedType instanceof WeaveType) {
        final WeaveType objectType = (WeaveType) resolvedType;
        // Metadata is added to the clone rather than to the resolved type.
        final WeaveType newObject = objectType.cloneType();
        for (final DWMetadata md : ref.getTypeMetadata()) {
          newObject.withMetadata((Metadata) md);
        }
        ctx.queue(ctx.validatable(newObject).build());
      } else {
        // Only WeaveType implementations can be cloned here, so any other resolved type throws
        // instead of being queued.
        throw new UnsupportedOperationException("Unknown DW type implementation: " + resolvedType.getClass());
      }
    } else {
      ctx.queue(ctx.validatable(resolvedType).build());
    }
  }

  @Override
  public boolean appliesTo(Validatable<ReferenceType> validatable) {
    return super.appliesTo(validatable) &&
      (validatable.hasContext(ValidatableType.INPUT) || validatable.hasContext(ValidatableType.OUTPUT));
  }

}
