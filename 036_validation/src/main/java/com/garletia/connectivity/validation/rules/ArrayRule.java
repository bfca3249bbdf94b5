/*
 * Checks an array type through its element type. If the element type is identical to an element
 * already on the validatable's path, it reports a recursive reference. If the array carries a
 * metadata provider, it reports an error. In the non-recursive case the element type is queued for
 * validation under the name "[]".
 */
package com.garletia.connectivity.validation.rules;

import com.garletia.connectivity.linkweave.api.metadata.MetadataUtils;
import com.garletia.connectivity.validation.Validatable;
import com.garletia.connectivity.validation.ValidationContext;

import org.mule.weave.v2.api.tooling.ts.ArrayType;
import org.mule.weave.v2.api.tooling.ts.DWType;

/**
 * Simple rule to validate {@link ArrayType}s.
 */
public class ArrayRule extends Rule<ArrayType> {
    public ArrayRule() {
        super(ArrayType.class);
    }

    @Override
    protected void validate(Validatable<ArrayType> validatable, ValidationContext ctx) {
        final DWType value = validatable.getElement().arrayOf();

        // Identity, not equals: only the very same type object appearing on the path counts as
        // recursion.
        if (validatable.getPath().map(Validatable::getElement).anyMatch(e -> (e == value))) {
            final String path = validatable.stringPath();
            ctx.addError(value.getLocation(),
                         "Recursive reference to type " + value + (path.isEmpty() ? "" : " at " + path),
                         "InvalidFlowType");

            // A cyclic reference can't be followed any further, so the element type is not queued
            return;
        }

        // This error does not return, so an array with a metadata provider still has its element
        // type queued below.
        if (MetadataUtils.getMetadataProvider(validatable.getElement()).isPresent()) {
            final String path = validatable.stringPath();
            ctx.addError(value.getLocation(),
                         "Unsupported metadata provider "
                                 + (path.isEmpty() ? "" : " at " + path)
                                 + ": unsupported type Array",
                         "InvalidFlowType");
        }

        // The element type is queued with the name "[]", which marks the step into the array's
        // elements.
        ctx.queue(ctx.validatable(validatable.getElement().arrayOf()).withName("[]").build());
    }

}
