/*
 * Validates an intersection type inside an input or output definition by queuing each member type.
 * Before each member is queued, it is compared by identity with the elements on the current path.
 * The first member already on the path is reported as a recursive reference, which ends the loop.
 */
package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.IntersectionType;

/**
 * Simple rule to validate {@link IntersectionType}s.
 */
public class IntersectionRule extends Rule<IntersectionType> {
    public IntersectionRule() {
        super(IntersectionType.class);
    }

    @Override
    protected void validate(Validatable<IntersectionType> validatable, ValidationContext ctx) {
        for (DWType type : validatable.getElement().intersectionOf()) {
            // Members before the recursive one have already been queued; members after it are
            // never queued.
            if (validatable.getPath().map(Validatable::getElement).anyMatch(e -> (e == type))) {
                final String path = validatable.stringPath();
                ctx.addError(type.getLocation(),
                             "Recursive reference to type " + type + (path.isEmpty() ? "" : " at " + path),
                             "InvalidFlowType");

                // A cyclic reference can't be followed any further, so stop here
                return;
            }

            // Members are queued with no name, unlike object properties, which carry their key
            // name.
            ctx.queue(ctx.validatable(type).build());
        }
    }

    @Override
    public boolean appliesTo(Validatable<IntersectionType> validatable) {
        // Only intersections within an input or output definition are validated
        return super.appliesTo(validatable) &&
                (validatable.hasContext(ValidatableType.INPUT) || validatable.hasContext(ValidatableType.OUTPUT));
    }
}
