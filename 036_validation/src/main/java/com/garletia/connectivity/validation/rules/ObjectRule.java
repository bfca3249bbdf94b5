package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidatableType;
import com.garletia.connectivity.validation.ValidationContext;

import org.mule.weave.v2.api.tooling.ts.DWType;
import org.mule.weave.v2.api.tooling.ts.KeyValuePairType;
import org.mule.weave.v2.api.tooling.ts.ObjectType;

/**
 * Simple rule to validate {@link ObjectType}s.
 * <p>
 * Here is where object properties are validated.
 */
public class ObjectRule extends Rule<ObjectType> {
    public ObjectRule() {
        super(ObjectType.class);
    }

    @Override
    protected void validate(Validatable<ObjectType> validatable, ValidationContext ctx) {
        ObjectType type = validatable.getElement();
        for (KeyValuePairType keyValuePair : type.getProperties()) {
            final DWType value = keyValuePair.getValue();

            // Each property value is compared by identity against the elements on the path, and a
            // match is a cycle.
            if (validatable.getPath().map(Validatable::getElement).anyMatch(e -> (e == value))) {
                final String path = validatable.stringPath();
                ctx.addError(value.getLocation(),
                             "Recursive reference to type " + value + (path.isEmpty() ? "" : " at " + path),
                             "InvalidFlowType");

                // A cyclic reference can't be followed any further, so stop here
                return;
            }

            // The key name labels the path step. Properties after a recursive one are never
            // queued, because of the return above.
            ctx.queue(ctx.validatable(value).withName(keyValuePair.getKeyName()).build());
        }
    }

    @Override
    public boolean appliesTo(Validatable<ObjectType> validatable) {
        // Only objects within an input or output definition have their properties validated
        return super.appliesTo(validatable) && (validatable.hasContext(ValidatableType.INPUT) || validatable.hasContext(ValidatableType.OUTPUT));
    }
}
